/*
 * Measures the distance between two locations; CompositeReverseGeocoder compares the result with a
 * limit in meters.
 */
package com.zendelix.geocoding;

public interface DistanceCalculator {
    double distance(GeoLocation loc1, GeoLocation loc2);
}
