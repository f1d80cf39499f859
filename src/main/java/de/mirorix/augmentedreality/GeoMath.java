package de.mirorix.augmentedreality;

import android.graphics.PointF;

/**
 * Small geometry of the peak finder.
 */
public class GeoMath {

  /**
   * Angle in degrees above (positive) or below the horizon at which a target lies, seen from the
   * observer at the given distance in metres.
   */
  public static float elevationAngle(float distance, double observerAltitude, double targetAltitude) {
    return (float) Math.toDegrees(Math.atan2(targetAltitude - observerAltitude, distance));
  }

  public static double dot(PointF a, PointF b) {
    return (double) a.x * b.x + (double) a.y * b.y;
  }
}
