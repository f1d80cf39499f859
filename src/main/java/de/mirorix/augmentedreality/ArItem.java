package de.mirorix.augmentedreality;

/**
 * A point shown in the camera view: where it lies and how it is seen from the current location
 * (bearing in degrees 0..360 from north, elevation angle in degrees, distance in metres).
 */
public class ArItem {

  private final String info;
  private final double latitude;
  private final double longitude;
  private final double altitude;
  private final float bearing;
  private final float elevation;
  private final float distance;
  /**
   * The only mutable field, set after construction by sources that know the object behind the
   * point.
   */
  private String objectId;

  /**
   * Bearing, elevation and distance are taken as given, already relative to the viewer. Nothing
   * here recomputes them when the location changes.
   */
  public ArItem(String info, double latitude, double longitude, double altitude, float bearing, float elevation,
      float distance) {
    this.info = info;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.bearing = bearing;
    this.elevation = elevation;
    this.distance = distance;
  }

  public String getInfo() {
    return info;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getAltitude() {
    return altitude;
  }

  public float getBearing() {
    return bearing;
  }

  public float getElevation() {
    return elevation;
  }

  public float getDistance() {
    return distance;
  }

  /** The id of the tour or POI the item stands for; null for a peak. */
  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }
}
