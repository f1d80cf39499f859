package com.zendelix.format;

import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

/**
 * Speeds given in km/h, the values the app formats with it: "12,3 km/h" or "7,6 mph".
 */
public class AreaFormatter {

    private static final double KM_PER_MILE = 1.609344;

    private final Locale locale;
    private final MeasurementUnit unit;

    AreaFormatter(Locale locale, MeasurementUnit unit) {
        this.locale = locale;
        this.unit = unit;
    }

    public String format(double kilometersPerHour) {
        if (Localizer.isImperial(unit)) {
            // Dividing by 1.609344 turns km/h into mph: 12.3 km/h gives 7.6 mph.
            return Localizer.number(locale, kilometersPerHour / KM_PER_MILE, 1) + " mph";
        }
        return Localizer.number(locale, kilometersPerHour, 1) + " km/h";
    }
}
