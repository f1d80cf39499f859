/*
 * Notified when regions are cleared or replaced along with the selection.
 */
package de.mirorix.fragments;

import de.mirorix.objects.Region;

import java.util.List;

public interface RegionListener {

  public void onRegionsCleared();

  public void onRegionsChanged(final List<Region> regions, List<Region> selectedRegions);
}
