/*
 * Wraps a latitude and longitude pair into a CoordinateText.
 */
package com.zendelix.format;

import com.zendelix.text.CoordinateText;

/**
 * Coordinates as text; see {@link CoordinateText}.
 */
public class CoordinateFormatter {

    CoordinateFormatter() {
    }

    public CoordinateText format(double latitude, double longitude) {
        // Returns a new object on each call; locale and unit play no part.
        return new CoordinateText(latitude, longitude);
    }
}
