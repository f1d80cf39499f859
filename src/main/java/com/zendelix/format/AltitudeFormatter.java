/*
 * Formats a height in meters as whole feet for the imperial unit and as whole meters otherwise,
 * with the locale's digit grouping.
 */
package com.zendelix.format;

import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

/**
 * Altitudes given in meters: "1.234 m" or "4.049 ft".
 */
public class AltitudeFormatter {

    private final Locale locale;
    private final MeasurementUnit unit;

    AltitudeFormatter(Locale locale, MeasurementUnit unit) {
        this.locale = locale;
        this.unit = unit;
    }

    public String format(double meters) {
        if (Localizer.isImperial(unit)) {
            // Uses the same feet factor as DistanceFormatter; 1234 m is 4048.56 ft, shown as 4,049
            // ft in Locale.US.
            return Localizer.number(locale, meters * DistanceFormatter.FEET_PER_METER, 0) + " ft";
        }
        return Localizer.number(locale, meters, 0) + " m";
    }
}
