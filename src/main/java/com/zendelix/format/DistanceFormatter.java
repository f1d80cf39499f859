/*
 * Formats a distance given in meters. It switches to the larger unit from 1000 of the smaller one,
 * with whole numbers below that and one decimal above.
 */
package com.zendelix.format;

import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

/**
 * Distances given in meters: "850 m" and "12,3 km", or "950 ft" and "7,6 mi".
 */
public class DistanceFormatter {

    /**
     * Package-private so that AltitudeFormatter can use the same factor.
     */
    static final double FEET_PER_METER = 3.28084;
    private static final double METERS_PER_MILE = 1609.344;

    private final Locale locale;
    private final MeasurementUnit unit;

    DistanceFormatter(Locale locale, MeasurementUnit unit) {
        this.locale = locale;
        this.unit = unit;
    }

    public String format(double meters) {
        if (Localizer.isImperial(unit)) {
            double feet = meters * FEET_PER_METER;
            // Tests the absolute value so that negative distances switch units at the same size.
            if (Math.abs(feet) < 1000) {
                return Localizer.number(locale, feet, 0) + " ft";
            }
            // The switch is decided in feet, but the miles are computed from meters: 500 m is 1640
            // ft, so this prints 500 / 1609.344, shown as 0.3 mi.
            return Localizer.number(locale, meters / METERS_PER_MILE, 1) + " mi";
        }
        if (Math.abs(meters) < 1000) {
            return Localizer.number(locale, meters, 0) + " m";
        }
        return Localizer.number(locale, meters / 1000, 1) + " km";
    }
}
