/*
 * Turns a text query into a list of candidate addresses; CompositeGeocoder treats a null list like
 * an empty one.
 */
package com.zendelix.geocoding;

import java.util.List;

public interface Geocoder {
    List<GeoAddress> geocode(String query);
}
