/*
 * Holds a named region from a geocoder result: its name, the result string and an integer level.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class GeocoderRegion {

  private String name;
  private String geocoderResult;
  private int level;

  public String getName() {
    return name;
  }

  public String getGeocoderResult() {
    return geocoderResult;
  }

  public int getLevel() {
    return level;
  }
}
