/*
 * Geocodes free text by asking the API's POI geocode endpoint for at most five matches with
 * fallback enabled, then parses the JSON into addresses through GeocoderResults.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.GeoAddress;
import com.zendelix.geocoding.Geocoder;

import de.mirorix.api.DataClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.FlavorConfig;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PoiGeocoder implements Geocoder {

  private DataClient apiClient;
  private AppConfig settings;

  public PoiGeocoder(Context context) {
    apiClient = DataClient.getInstance(context);
    settings = FlavorConfig.getObjectSettings();
  }

  @Override
  public List<GeoAddress> geocode(String input) {
    try {
      StringBuilder stringBuilder = new StringBuilder("geocode/poi?");
      // The query is URL-encoded as UTF-8; the project id and API key come from the flavor
      // settings and are appended without encoding.
      stringBuilder
          .append("project=").append(settings.getProjectId())
          .append("&q=" + URLEncoder.encode(input, "UTF-8"))
          .append("&limit=5")
          .append("&fallback=true")
          .append("&key=" + settings.getApiKey());

      InputStream is = apiClient.fetchStream(stringBuilder.toString());
      GeocoderResults results = apiClient.parseJson(is, GeocoderResults.class);

      if (results != null) {
        return results.getAddresses();
      }

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Returns null when parsing yields nothing or the encoding fails, and an empty list when the
    // response has no usable result.
    return null;
  }
}
