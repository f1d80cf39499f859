/*
 * Describes one photo of a recorded track by id, title, geometry string and altitude; after
 * construction only the id can change, through setId.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A photo taken while recording; geometry is "lon,lat".
 */
@OAModel
public class GPXImage {

  private String id;
  private String title;
  private String geometry;
  private double altitude;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public String getGeometry() {
    return geometry;
  }

  public double getAltitude() {
    return altitude;
  }
}
