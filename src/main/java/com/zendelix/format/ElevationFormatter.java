package com.zendelix.format;

/**
 * Elevation differences, in the elevation unit system. The formatter factory hands it out; the app formats nothing with it.
 */
public class ElevationFormatter {

    /**
     * Package-private, so only the factory in this package creates it.
     */
    ElevationFormatter() {
    }
}
