/*
 * Reverse geocodes by trying the registered reverse geocoders in insertion order and returning the
 * first result that lies within the requested distance of the queried location and whose name does
 * not start with "Unnamed ". Distances come from an injected DistanceCalculator: createDefault
 * uses Distances, and the package-private create lets another calculator be supplied.
 */
package com.zendelix.geocoding;

import java.util.ArrayList;

public class CompositeReverseGeocoder implements ReverseGeocoder {

    private DistanceCalculator distanceCalculator;
    private ArrayList<ReverseGeocoder> reverseGeocoders;

    private CompositeReverseGeocoder(DistanceCalculator calculator) {
        this.distanceCalculator = calculator;
        this.reverseGeocoders = new ArrayList<>();
    }

    public static CompositeReverseGeocoder createDefault() {
        return create(new DistanceCalculator() {
            @Override
            public double distance(GeoLocation one, GeoLocation another) {
                return Distances.distanceBetween(one, another);
            }
        });
    }

    static CompositeReverseGeocoder create(DistanceCalculator calculator) {
        return new CompositeReverseGeocoder(calculator);
    }

    public CompositeReverseGeocoder addReverseGeocoder(ReverseGeocoder geocoder) {
        reverseGeocoders.add(geocoder);
        return this;
    }

    public GeoAddress reverseGeocode(GeoLocation loc) {
        // Without an explicit limit, a result must lie within 50 meters.
        return reverseGeocode(loc, 50);
    }

    @Override
    public GeoAddress reverseGeocode(GeoLocation loc, int maxDistanceMeters) {
        GeoAddress result = null;

        for (ReverseGeocoder reverseGeocoder : reverseGeocoders) {
            result = reverseGeocoder.reverseGeocode(loc, maxDistanceMeters);
            if (isAcceptable(result, loc, maxDistanceMeters)) break;
        }

        // Checked again because the loop can also end without a break, leaving the last rejected
        // result, or null when no geocoder is registered.
        if (isAcceptable(result, loc, maxDistanceMeters)) {
            return result;
        }

        return null;
    }

    private boolean isAcceptable(GeoAddress result, GeoLocation currentLoc, int maxDistanceMeters) {
        if (result == null) return false;

        final double distance = distanceCalculator.distance(result, currentLoc);
        final boolean distanceMatch = distance <= maxDistanceMeters;

        return (result.getName() == null || !result.getName().startsWith("Unnamed ")) && distanceMatch;
    }

}
