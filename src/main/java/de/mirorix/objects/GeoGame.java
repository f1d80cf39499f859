package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class GeoGame {

  private String id;
  private String title;
  private String relatedTourId;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getRelatedTourId() {
    return relatedTourId;
  }
}
