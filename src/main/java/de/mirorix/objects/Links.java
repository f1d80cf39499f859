/*
 * Holds a list of links, each with a url and a title.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Links {

  private ArrayList<Link> link;

  @OAModel
  public static class Link {

    private String url;
    private String title;
  }
}
