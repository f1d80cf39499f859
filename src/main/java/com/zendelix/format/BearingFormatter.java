package com.zendelix.format;

/**
 * Bearings in whole degrees from 0 to 359: "275°".
 */
public class BearingFormatter {

    BearingFormatter() {
    }

    public String format(double degrees) {
        long value = Math.round(degrees) % 360;
        return (value < 0 ? value + 360 : value) + "°";
    }
}
