/*
 * Callbacks for a detail screen showing a tour or POI, plus the identifiers of its tabs.
 */
package de.mirorix.fragments;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Locale;

public interface DetailsView {

  public void onPoiChanged(final DetailedTourOrPoi poi);

  public void onPoiSelected(final DetailedTourOrPoi poi);

  public enum DetailTab {
    DETAILS,
    MAP,
    IMAGES,
    ELEVATIONPROFILE,
    OFFLINE,
    LIFTS,
    TRACK_STATISTIC,
    WAYPOINTS,
    TOUR,
    TOUR_STATISTIC,;

    /**
     * Upper-cases with the US locale before valueOf, so "map" gives MAP; for a null or unknown
     * name it prints the stack trace and returns null.
     */
    public static DetailTab fromString(String tab) {
      try {
        return DetailTab.valueOf(tab.toUpperCase(Locale.US));
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }

}
