/*
 * Reverse-geocodes a location by asking the API for the single nearest POI within the radius, then
 * loading its full details from the cache or the network. The returned address sits at that
 * object's coordinates. Only non-tours also get their title, id and postal address copied into it.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.GeoAddress;
import com.zendelix.geocoding.GeoLocation;

import de.mirorix.api.DataClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.FlavorConfig;
import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.GeoUtils;

import java.io.InputStream;
import java.util.Set;

public class ReverseGeocoder implements com.zendelix.geocoding.ReverseGeocoder {

  private DataClient apiClient;
  private AppConfig settings;

  public ReverseGeocoder(Context context) {
    apiClient = DataClient.getInstance(context);
    settings = FlavorConfig.getObjectSettings();
  }

  @Override
  public GeoAddress reverseGeocode(GeoLocation location, int radius) {
    // The radius is passed through as given; the request sorts by distance and asks for one
    // result, so only the first id matters.
    String locationString = "location=" + GeoUtils.formatCoordinates(location.getLatitude(), location.getLongitude());
    String radiusString = "&radius=" + Integer.toString(radius);
    String keyString = "&key=" + settings.getApiKey();

    InputStream is = apiClient.fetchStream("/nearby/poi?"
        + locationString
        + radiusString
        + "&sortby=distance&limit=1"
        + keyString);

    GeocoderResults results = apiClient.parseJson(is, GeocoderResults.class);
    DetailedTourOrPoi poi;
    if (results != null) {
      // A missing or non-ok response gives a null id, so loadPoi returns null and the method
      // returns null.
      poi = loadPoi(results.getFirstOoiId());
      if (poi != null) {
        GeoAddress address = GeoAddress.createGeocoded(poi.getLatitude(), poi.getLongitude());
        if (!poi.isTour()) {
          address.setName(poi.getTitle());
          address.setDistrict(poi.getId());
          Address poiAddress = poi.getAddress();
          if (poiAddress != null) {
            address.setPostcode(poiAddress.getZipCode());
            address.setCity(poiAddress.getTown());
            address.setRoad(poiAddress.getStreet());
            address.setHouseNumber(poiAddress.getHouseNumber());
          }
        }
        return address;
      }
    }

    return null;
  }

  /**
   * Checks the cache first. On a miss it fetches by id, caches the whole returned set and uses the
   * first element of that set.
   */
  private DetailedTourOrPoi loadPoi(String id) {
    DetailedTourOrPoi ooi = null;
    if (id != null) {
      ooi = apiClient.getCachedOoi(id);
      if (ooi == null) {
        Set<DetailedTourOrPoi> result = apiClient.fetchOois(id);
        if (result != null && result.size() > 0) {
          apiClient.cacheOois(result);
          ooi = result.iterator().next();
        }
      }
    }

    return ooi;
  }
}
