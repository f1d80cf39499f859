/*
 * Reverse geocodes a location to a geocoder-sourced address at the same coordinates, or null when
 * they lie outside the valid latitude and longitude ranges.
 */
package com.zendelix.geocoding;

public class CoordinateReverseGeocoder implements ReverseGeocoder {

    @Override
    public GeoAddress reverseGeocode(GeoLocation loc, int maxDistanceMeters) {

        final GeoAddress result = GeoAddress.createGeocoded(loc.getLatitude(), loc.getLongitude());
        if(!result.isValid()) return null;
        return result;
    }

}
