package de.mirorix.api;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;

/**
 * The full record of an own object (planned tour, track) from the device's store.
 */
public class OoiConverter {

  /**
   * Returns null when no file is stored on the device for the object's id.
   */
  public static DetailedTourOrPoi toDetailedOoi(Ooi ooi) {
    return OoiStore.load(ooi.getId());
  }
}
