/*
 * Computes distances with a default calculator built anew on each call. That calculator delegates
 * to Android's Location.distanceTo and therefore returns meters.
 */
package com.zendelix.geocoding;

public final class Distances {
    public static double distanceBetween(GeoLocation loc1, GeoLocation loc2) {
        return distanceWith(defaultCalculator(), loc1, loc2);
    }

    static double distanceWith(DistanceCalculator calculator, GeoLocation one, GeoLocation another) {
        return calculator.distance(one, another);
    }

    private static DistanceCalculator defaultCalculator() {
        return new DistanceCalculator() {
            @Override
            public double distance(GeoLocation a, GeoLocation b) {
                if (a == null || b == null || !a.isValid() || !b.isValid()) {
                    // A missing or out-of-range location counts as infinitely far, so every
                    // distance limit rejects it.
                    return Double.MAX_VALUE;
                } else {
                    return a.toAndroidLocation().distanceTo(b.toAndroidLocation());
                }
            }
        };
    }

}
