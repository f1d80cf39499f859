/*
 * Holds an author's id, display name and profile image id as strings, readable through getters
 * only.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Author {

  private String id;
  private String name;
  private String profileImageId;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getProfileImageId() {
    return profileImageId;
  }
}
