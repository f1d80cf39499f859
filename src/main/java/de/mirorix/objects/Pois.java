/*
 * Wraps a list of POI entries and turns it into their ids, in order, keeping duplicates and null
 * ids.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Pois {

  private ArrayList<Poi> poi;

  public List<String> getPoiIds() {
    List<String> ids = new ArrayList<String>();
    // A missing list gives an empty id list, not null.
    if (poi != null) {
      for (Poi p : poi) {
        ids.add(p.id);
      }
    }
    return ids;
  }

  @OAModel
  public static class Poi {
    private String id;
  }
}
