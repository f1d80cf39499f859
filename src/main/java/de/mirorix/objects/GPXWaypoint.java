/*
 * Mutable point of a recorded track with a latitude and longitude as doubles, an altitude as a
 * whole number, a long time value and an optional title, each with a getter and a setter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class GPXWaypoint {

  private double latitude;
  private double longitude;
  /**
   * An int, so a fractional altitude must be cast by the caller and loses its fraction.
   */
  private int altitude;
  private long time;
  private String title;

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public int getAltitude() {
    return altitude;
  }

  public void setAltitude(int altitude) {
    this.altitude = altitude;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
