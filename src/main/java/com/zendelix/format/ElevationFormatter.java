package com.zendelix.format;

import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

/**
 * Elevation differences given in meters, in the elevation unit system: "850 m" or "2.789 ft".
 */
public class ElevationFormatter {

    private final AltitudeFormatter altitudeFormatter;

    ElevationFormatter(Locale locale, MeasurementUnit unit) {
        this.altitudeFormatter = new AltitudeFormatter(locale, unit);
    }

    public String format(double meters) {
        return altitudeFormatter.format(meters);
    }
}
