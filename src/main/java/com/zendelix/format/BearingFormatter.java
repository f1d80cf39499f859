package com.zendelix.format;

/**
 * Bearings. The formatter factory hands it out; the app formats nothing with it.
 */
public class BearingFormatter {

    /**
     * Package-private, so only the factory in this package creates it.
     */
    BearingFormatter() {
    }
}
