package com.zendelix.units;

/**
 * Unit systems for lengths and for temperatures.
 */
public enum MeasurementUnit {
    /**
     * The first two are for lengths, the last two for temperatures.
     */
    METRIC,
    IMPERIAL,
    CELSIUS,
    FAHRENHEIT
}
