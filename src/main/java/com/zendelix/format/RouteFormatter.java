package com.zendelix.format;

/**
 * A route's length and ascent. The formatter factory hands it out; the app formats nothing with it.
 */
public class RouteFormatter {

    /**
     * Package-private, so only the factory in this package creates it.
     */
    RouteFormatter() {
    }
}
