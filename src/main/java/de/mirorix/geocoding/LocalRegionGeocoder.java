/*
 * Searches the locally stored region tree for names that contain the input, ignoring case, and
 * returns each match as a GeoAddress. The tree is walked three levels deep. Within each top-level
 * region, third-level matches come before their parent, and the top-level region itself is added
 * last. Each address is placed at the first point of the region's bounding box.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Location;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;
import com.zendelix.geocoding.Geocoder;

import de.mirorix.api.DataClient;
import de.mirorix.api.RegionStore;
import de.mirorix.objects.Region;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalRegionGeocoder implements Geocoder {

  private RegionStore regionStore;

  public LocalRegionGeocoder(Context context) {
    final DataClient apiClient = DataClient.getInstance(context);
    this.regionStore = apiClient.getRegionStore();
  }

  @Override
  public List<GeoAddress> geocode(String input) {
    final List<GeoAddress> addresses = new ArrayList<GeoAddress>();

    // Null input gives an empty list instead of an exception.
    if (input == null) {
      return addresses;
    }

    // Lower-cased once here; matchesRegion lower-cases each name with the same default locale, so
    // the substring test ignores case.
    final String match = input.toLowerCase(Locale.getDefault());

    final ArrayList<Region> regions = regionStore.getRegions();
    if (regions != null) {
      for (Region region : regions) {
        if (region.getRegion() != null) {
          for (Region nested : region.getRegion()) {
            if (nested.getRegion() != null) {
              for (Region nnested : nested.getRegion()) {
                if (matchesRegion(nnested, match)) {
                  addresses.add(toAddress(nnested));
                }
              }
            }

            if (matchesRegion(nested, match)) {
              addresses.add(toAddress(nested));
            }
          }
        }

        if (matchesRegion(region, match)) {
          addresses.add(toAddress(region));
        }
      }
    }

    return addresses;
  }

  private boolean matchesRegion(Region region, String match) {
    return region.getName().toLowerCase(Locale.getDefault()).contains(match);
  }

  private GeoAddress toAddress(Region region) {
    ArrayList<Location> locations = GeoUtils.parseBoundingBox(region.getBbox());
    GeoAddress address;
    if (locations.size() > 0) {
      address = GeoAddress.createGeocodedFromLocation(locations.get(0));
    } else {
      // Without a parsable bounding box, both coordinates are set to Double.MAX_VALUE instead of a
      // real position.
      address = GeoAddress.createGeocoded(Double.MAX_VALUE, Double.MAX_VALUE);
    }

    String name = region.getName();
    // Name "A" with category title "B" becomes "A, B". The region id goes into the suburb field
    // and the category title, or "" when it is null, into neighbourhood.
    address.setName(StringUtils.isNotEmpty(region.getCategoryTitle()) ? name + ", " + region.getCategoryTitle() : name);
    address.setSuburb(region.getId());
    address.setNeighbourhood(region.getCategoryTitle() != null ? region.getCategoryTitle() : "");
    return address;
  }
}
