/*
 * Wraps a list of comments; getComments returns a new empty list instead of null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Comments {

  private ArrayList<Comment> comment;

  public ArrayList<Comment> getComments() {
    return comment != null ? comment : new ArrayList<Comment>();
  }
}
