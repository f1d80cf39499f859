/*
 * Looks up one address near a location within a distance limit in meters, returning null when none
 * is found.
 */
package com.zendelix.geocoding;

public interface ReverseGeocoder {
    GeoAddress reverseGeocode(GeoLocation loc, int maxDistanceMeters);
}
