package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A comment of the user as the server keeps it; relatedData is the id of the commented object.
 */
@OAModel
public class Comment {

  private String id;
  private String description;
  private String relatedData;
  private Meta meta;

  public String getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public String getRelatedData() {
    return relatedData;
  }

  public Meta getMeta() {
    return meta;
  }

  @Override
  public boolean equals(Object o) {
    // Only ids are compared; description, relatedData and meta are ignored. A comment without an
    // id equals nothing.
    return o instanceof Comment && id != null && id.equals(((Comment) o).id);
  }

  @Override
  public int hashCode() {
    // Matches equals: the hash comes from the id only.
    return id != null ? id.hashCode() : 0;
  }
}
