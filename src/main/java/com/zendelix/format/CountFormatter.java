package com.zendelix.format;

/**
 * Counts. The formatter factory hands it out; the app formats nothing with it.
 */
public class CountFormatter {

    /**
     * Package-private, so only the factory in this package creates it.
     */
    CountFormatter() {
    }
}
