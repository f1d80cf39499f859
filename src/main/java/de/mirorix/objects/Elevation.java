/*
 * Read-only holder for the ascent, descent and lowest and highest altitude of a route, all whole
 * numbers that default to 0.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Elevation {

  private int ascent;
  private int descent;
  private int minAltitude;
  private int maxAltitude;

  public int getAscent() {
    return ascent;
  }

  public int getDescent() {
    return descent;
  }

  public int getMinAltitude() {
    return minAltitude;
  }

  public int getMaxAltitude() {
    return maxAltitude;
  }
}
