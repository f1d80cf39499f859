/*
 * Holds only the id of a favicon, readable through getId.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Favicon {

  private String id;

  public String getId() {
    return id;
  }
}
