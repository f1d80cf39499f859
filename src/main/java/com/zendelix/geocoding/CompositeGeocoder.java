/*
 * Combines several forward geocoders into one: geocode asks each registered geocoder in the order
 * it was added and merges their answers into one list. Each entry is flagged as primary, which is
 * always queried, or fallback, which is queried only while the merged list is still empty, so a
 * fallback placed before every primary still runs. queryGeocoder turns a null answer into an empty
 * list, and mergeUnique drops addresses whose name already appears, keeping the first one found.
 */
package com.zendelix.geocoding;

import android.support.v4.util.Pair;

import com.zendelix.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositeGeocoder implements Geocoder {

    /**
     * The Boolean is true for primaries and false for fallbacks, and list order is query order.
     */
    private List<Pair<Geocoder, Boolean>> geocoders = new ArrayList<>();

    private CompositeGeocoder() {
    }

    public static CompositeGeocoder create() {
        return new CompositeGeocoder();
    }

    public CompositeGeocoder addGeocoder(Geocoder geocoder) {
        geocoders.add(new Pair<Geocoder, Boolean>(geocoder, true));
        return this;
    }

    public CompositeGeocoder addFallbackGeocoder(Geocoder geocoder) {
        geocoders.add(new Pair<Geocoder, Boolean>(geocoder, false));
        return this;
    }

    @Override
    public List<GeoAddress> geocode(String input) {
        if (input == null) throw new IllegalArgumentException("input == null");

        List<GeoAddress> result = new ArrayList<>();

        // primary geocoders always run, fallback geocoders only while nothing has been found
        for (Pair<Geocoder, Boolean> geocoder : geocoders) {
            if (geocoder.second || result.size() == 0) {
                List<GeoAddress> geoAddresses = queryGeocoder(geocoder.first, input);
                // For example, primary results [A, B] followed by [B, C] merge to [A, B, C], since
                // the name B is already present.
                if (geoAddresses.size() > 0) result = mergeUnique(result, geoAddresses);
            }
        }
        return result;
    }

    private List<GeoAddress> queryGeocoder(Geocoder geocoder, String input) {
        List<GeoAddress> result = new ArrayList<>();
        List<GeoAddress> geocoded = geocoder.geocode(input);
        if (geocoded != null && geocoded.size() > 0) result.addAll(geocoded);
        return result;
    }

    // adds the addresses whose name is not yet in the list
    private List<GeoAddress> mergeUnique(List<GeoAddress> one, List<GeoAddress> another) {
        for (GeoAddress addressResult : another) {
            // True means no entry with the same name was found; the address is added then.
            boolean noneEqual = true;
            for (GeoAddress primaryResult : one) {
                if (StringUtils.isEqual(primaryResult.getName(), addressResult.getName())) {
                    noneEqual = false;
                    break;
                }
            }
            if (noneEqual) one.add(addressResult);
        }
        return one;
    }
}
