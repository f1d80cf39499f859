/*
 * Model of a geocoding response with a status and a list of results, which it turns into
 * GeoAddress objects. Results count only when the status equals "ok" in any case and the list is
 * non-empty.
 */
package de.mirorix.geocoding;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Locale;

@OAModel
public class GeocoderResults {
  private ArrayList<GeocoderResult> result;
  private String status;

  public ArrayList<GeoAddress> getAddresses() {
    ArrayList<GeoAddress> places = new ArrayList<>();
    if (hasResult()) {
      for (GeocoderResult res : result) {

        if (res != null) {
          GeoAddress address = res.getAddress();
          // Null entries and addresses that fail isValid are skipped, so the list can be shorter
          // than the response; it is empty when there is no result.
          if (address.isValid()) {
            places.add(address);
          }
        }
      }
    }
    return places;
  }

  public String getFirstOoiId() {
    if (hasResult()) {
      GeocoderResult res = result.get(0);
      if (res != null) {
        return res.getId();
      }
    }
    return null;
  }

  private boolean hasResult() {
    return !(status == null
        || !status.toLowerCase(Locale.getDefault()).equals("ok")
        || result == null
        || result.size() <= 0);
  }

  @OAModel
  private class GeocoderResult {

    private String address;
    private String title;
    private double x; // longitude
    private double y; // latitude
    private String id;

    public GeoAddress getAddress() {
      // Called with y before x, that is, latitude first.
      GeoAddress geoAddress = GeoAddress.createGeocoded(y, x);
      geoAddress.setName(title);
      geoAddress.setLabel(address);
      return geoAddress;
    }

    public String getId() {
      return id;
    }
  }
}
