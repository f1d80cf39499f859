/*
 * Holds the regions of an avalanche report. Each region offers its name and coordinates through
 * the Named and Coordinated interfaces of the name and distance comparators, along with its danger
 * level, report text and details flag.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sorting.DistanceComparator;
import de.mirorix.sorting.NameComparator;

import java.util.ArrayList;

/**
 * The regions of an avalanche report.
 */
@OAModel
public class AvalancheReport {

  private ArrayList<AvalancheRegion> region;

  public ArrayList<AvalancheRegion> getRegions() {
    // Returns a fresh empty list when no regions are stored, so callers can loop without a null
    // check; items added to that empty list are not kept.
    return region != null ? region : new ArrayList<AvalancheRegion>();
  }

  @OAModel
  public static class AvalancheRegion implements NameComparator.Named, DistanceComparator.Coordinated {

    private String id;
    private String name;
    private double latitude;
    private double longitude;
    private boolean details;
    private int dangerLevel;
    private String report;

    public String getId() {
      return id;
    }

    @Override
    public String getName() {
      return name;
    }

    public boolean hasDetails() {
      return details;
    }

    /** The danger level 1 to 5 of the report; 0 without one. */
    public int getDangerLevel() {
      return dangerLevel;
    }

    public String getReport() {
      return report;
    }

    @Override
    public double getLatitude() {
      return latitude;
    }

    @Override
    public double getLongitude() {
      return longitude;
    }
  }
}
