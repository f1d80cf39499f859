/*
 * Forward and reverse geocoding against the public Nominatim web service. geocode and
 * reverseGeocode each build a request URL in the default locale's language, and fetch reads the
 * whole HTTP response into memory. parseSearchResults or parseReverseResult then decode the JSON
 * and hand each result object to parseAddress. Network, encoding and JSON errors are printed and
 * swallowed, so callers get an empty list or null instead of an exception; both calls block the
 * current thread while they wait for the response.
 */
package com.zendelix.geocoding;

import android.content.Context;
import android.util.Log;

import de.mirorix.util.NetworkUtils;
import com.zendelix.framework.util.StreamUtils;
import com.zendelix.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NominatimGeocoder implements Geocoder, ReverseGeocoder {

    /**
     * Used only to look up the connection timeout.
     */
    private Context context;

    public NominatimGeocoder(Context context) {
        this.context = context;
    }

    @Override
    public GeoAddress reverseGeocode(GeoLocation loc, int distance) {
        // addressdetails=1 requests the address object that parseAddress requires; without it,
        // every result would parse to null.
        final StringBuilder url = new StringBuilder("https://nominatim.openstreetmap.org/reverse?")
                .append("format=json&accept-language=")
                .append(Locale.getDefault().getLanguage())
                .append("&lat=")
                .append(loc.getLatitude())
                .append("&lon=")
                .append(loc.getLongitude())
                .append("&zoom=18")
                .append("&addressdetails=1")
                .append("&email=contact@app.example");
        Log.d(NominatimGeocoder.class.getName(), "reverse geocoder request: " + url.toString());

        final byte[] jsonData = fetch(url);
        // A failed fetch leaves jsonData null, which parseReverseResult turns into a null result.
        return parseReverseResult(jsonData);
    }

    @Override
    public List<GeoAddress> geocode(String query) {
        final List<GeoAddress> addressList = new ArrayList<>();

        try {
            final StringBuilder url = new StringBuilder("https://nominatim.openstreetmap.org/search?q=")
                    .append(URLEncoder.encode(query, "UTF-8"))
                    .append("&format=json&accept-language=")
                    .append(Locale.getDefault().getLanguage())
                    .append("&addressdetails=1")
                    .append("&email=contact@app.example")
                    .append("&limit=5");
            Log.d(NominatimGeocoder.class.getName(), "forward geocoder request: " + url.toString());

            final byte[] jsonData = fetch(url);
            final List<GeoAddress> geoAddresses = parseSearchResults(jsonData);
            addressList.addAll(geoAddresses);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return addressList;
    }

    private byte[] fetch(StringBuilder url) {
        byte[] bytes = null;
        try {
            final URL urlObj = new URL(url.toString());
            // The cast holds for the https URLs built here.
            final HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(NetworkUtils.getConnectTimeout(context));

            InputStream is = null;
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The finally block closes the stream and disconnects even when reading fails; the
            // IOException then reaches the outer handler, and bytes stays null.
            try {
                is = connection.getInputStream();
                StreamUtils.copy(is, bos);
            } finally {
                StreamUtils.closeQuietly(is);
                connection.disconnect();
            }
            bytes = bos.toByteArray();

            StreamUtils.closeQuietly(bos);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Expects a JSON array. An element that is not an object stops parsing but keeps the results
     * gathered before it, and elements that parseAddress rejects are skipped.
     */
    private List<GeoAddress> parseSearchResults(byte[] jsonData) {
        final List<GeoAddress> results = new ArrayList<>();
        if (jsonData != null) {
            try {
                final String jsString = new String(jsonData, "UTF-8");
                final JSONArray jsonArray = new JSONArray(jsString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final GeoAddress geoAddress = parseAddress(jsonArray.getJSONObject(i));
                    if (geoAddress != null) results.add(geoAddress);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    private GeoAddress parseReverseResult(byte[] jsonData) {
        GeoAddress geoAddress = null;
        if (jsonData != null) {
            try {
                final String jsString = new String(jsonData, "UTF-8");
                // An object without an "address" member makes parseAddress return null.
                final JSONObject jsonObject = new JSONObject(jsString);
                geoAddress = parseAddress(jsonObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return geoAddress;
    }

    /**
     * Builds an address from one result object; lat, lon and address are required, and a missing
     * one returns null. getDouble also accepts numbers sent as strings, and optString yields an
     * empty string for an absent key.
     */
    private GeoAddress parseAddress(JSONObject jsonResult) {
        GeoAddress address = null;
        try {
            final JSONObject addressObj = jsonResult.getJSONObject("address");

            final double latitude = jsonResult.getDouble("lat");
            final double longitude = jsonResult.getDouble("lon");

            final String displayName = jsonResult.optString("display_name");
            final String road = addressObj.optString("road");
            final String houseNumber = addressObj.optString("house_number");
            final String postcode = addressObj.optString("postcode");
            final String county = addressObj.optString("county");
            final String state = addressObj.optString("state");
            final String region = addressObj.optString("country");

            String city = addressObj.optString("city");

            // Places without a city fall back to town, then village, then hamlet, taking the first
            // one with text.
            if (!StringUtils.hasText(city)) city = addressObj.optString("town");
            if (!StringUtils.hasText(city)) city = addressObj.optString("village");
            if (!StringUtils.hasText(city)) city = addressObj.optString("hamlet");

            address = GeoAddress.createGeocoded(latitude, longitude);

            if (displayName != null) {
                // For "12, Main Street, Springfield" with house number "12", the first part equals
                // the house number and the name stays null, while "Central Station, Main Street"
                // yields "Central Station".
                final String[] displayNameSplit = displayName.split(",");
                String name = null;
                if (displayNameSplit.length > 0) name = displayNameSplit[0];

                // the first part of the display name is only used if it is not one of the address parts
                if (StringUtils.hasText(name)) {
                    if (StringUtils.hasText(houseNumber) && name.equals(houseNumber)) {
                    } else if (StringUtils.hasText(road) && name.equals(road)) {
                    } else if (StringUtils.hasText(city) && name.equals(city)) {
                    } else if (StringUtils.hasText(postcode) && name.equals(postcode)) {
                    } else {
                        address.setName(name);
                    }

                }
            }

            // The address parts are set even when the name was skipped; district, suburb and
            // neighbourhood are never filled here.
            address.setRegion(region);
            address.setState(state);
            address.setCounty(county);
            address.setPostcode(postcode);
            address.setCity(city);
            address.setRoad(road);
            address.setHouseNumber(houseNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }


}
