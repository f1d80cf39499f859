package com.zendelix.format;

/**
 * Clock times. The formatter factory hands it out; the app formats nothing with it.
 */
public class TimeFormatter {

    /**
     * Package-private, so only the factory in this package creates it.
     */
    TimeFormatter() {
    }
}
