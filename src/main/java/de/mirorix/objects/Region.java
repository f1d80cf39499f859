package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * A region of the region tree; bbox is "lon,lat lon,lat" (south-west, north-east).
 */
@OAModel
public class Region {

  private String id;
  private String name;
  private String bbox;
  private String categoryTitle;
  private ArrayList<Region> region;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getBbox() {
    return bbox;
  }

  public String getCategoryTitle() {
    return categoryTitle;
  }

  public ArrayList<Region> getRegion() {
    // Returns null when there are no subregions.
    return region;
  }

  /**
   * Finds the region with the id among all descendants; null if there is none.
   */
  public Region getRegion(String id) {
    // Only descendants are searched, depth-first; this region itself is never matched, and the
    // first hit wins.
    if (region != null) {
      for (Region r : region) {
        // Regions without an id are skipped, and a null id argument matches nothing.
        if (r.id != null && r.id.equals(id)) {
          return r;
        }
        Region found = r.getRegion(id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
