package de.mirorix.augmentedreality;

/**
 * The range of the peak finder: how far peaks are shown, and the distances from which they are
 * drawn as middle ground and background.
 */
public class ArRange {

  /**
   * Static, so the range chosen in one peak finder stays for the next one in the same process.
   */
  private static float maxDistance = 20000f;

  /** In metres. */
  public static float getMaxDistance() {
    return maxDistance;
  }

  public static void setMaxDistance(float metres) {
    maxDistance = metres;
  }

  /** Two ascending distances splitting the range into thirds. */
  public static float[] getDistanceBreakpoints() {
    // E.g. 20000 m gives 6666.7 and 13333.3.
    return new float[] { maxDistance / 3f, 2f * maxDistance / 3f };
  }
}
