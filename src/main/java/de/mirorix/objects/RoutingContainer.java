/*
 * Keeps a tour's waypoints as Addr records and the legs between them as RoutingResult objects, and
 * hands waypoints out as android.location.Address instances. repair makes both lists non-null,
 * removes waypoints that are null or at 0,0, and trims the legs to one fewer than the waypoints,
 * so it should run before the index getters are used.
 */
package de.mirorix.objects;

import android.location.Address;

import de.mirorix.framework.OAModel;
import de.mirorix.routing.RoutingResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The waypoints and computed legs of a tour planned with an earlier version of the app.
 */
@OAModel
public class RoutingContainer {

  private ArrayList<Addr> addresses;
  private ArrayList<RoutingResult> results;

  /**
   * Drops waypoints without a position and legs beyond the last waypoint.
   */
  public void repair() {
    if (addresses == null) {
      addresses = new ArrayList<Addr>();
    }
    for (Iterator<Addr> it = addresses.iterator(); it.hasNext(); ) {
      Addr addr = it.next();
      // A waypoint counts as having no position only when both coordinates are exactly zero.
      if (addr == null || (addr.lat == 0 && addr.lon == 0)) {
        it.remove();
      }
    }
    if (results == null) {
      results = new ArrayList<RoutingResult>();
    }
    // Legs join consecutive waypoints, so n waypoints allow n-1 legs; e.g. 3 waypoints with 4
    // results drop the last two. Math.max keeps the limit at 0 when no waypoint remains.
    while (results.size() > Math.max(0, addresses.size() - 1)) {
      results.remove(results.size() - 1);
    }
  }

  public int getAddressSize() {
    return addresses != null ? addresses.size() : 0;
  }

  /**
   * Builds a new Address in the default locale on each call; throws if addresses is null or the
   * index is out of range, so check getAddressSize first.
   */
  public Address getAddress(int index) {
    Addr addr = addresses.get(index);
    Address address = new Address(Locale.getDefault());
    address.setFeatureName(addr.name);
    address.setThoroughfare(addr.street);
    address.setLatitude(addr.lat);
    address.setLongitude(addr.lon);
    return address;
  }

  public int getResultSize() {
    return results != null ? results.size() : 0;
  }

  public RoutingResult getResult(int index) {
    return results.get(index);
  }

  @OAModel
  public static class Addr {
    private String name;
    private String street;
    private double lat;
    private double lon;
  }
}
