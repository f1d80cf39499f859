/*
 * Holds only the id of an item's primary image, read-only.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class PrimaryImage {

  private String id;

  public String getId() {
    return id;
  }
}
