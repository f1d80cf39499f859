/*
 * Creates formatters that share one locale. The distance, altitude and area formatters also take a
 * unit system, and they call the static number and isImperial helpers here for each value they
 * format.
 */
package com.zendelix.format;

import android.content.Context;

import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

/**
 * Makes the formatters of one locale for a unit system.
 */
public class Localizer {

    private final Locale locale;

    private Localizer(Locale locale) {
        this.locale = locale;
    }

    public static Localizer create(Context context, Locale locale) {
        // The context is not used; a null locale falls back to the default locale at the time the
        // Localizer is created.
        return new Localizer(locale != null ? locale : Locale.getDefault());
    }

    public DistanceFormatter createDistanceFormatter(MeasurementUnit unit) {
        return new DistanceFormatter(locale, unit);
    }

    public AltitudeFormatter createAltitudeFormatter(MeasurementUnit unit) {
        return new AltitudeFormatter(locale, unit);
    }

    public AreaFormatter createAreaFormatter(MeasurementUnit unit) {
        return new AreaFormatter(locale, unit);
    }

    /**
     * This factory, like the route and elevation factories, ignores its unit arguments.
     */
    public TimeFormatter createTimeFormatter(MeasurementUnit unit) {
        return new TimeFormatter();
    }

    public RouteFormatter createRouteFormatter(MeasurementUnit unit, MeasurementUnit elevationUnit) {
        return new RouteFormatter();
    }

    public ElevationFormatter createElevationFormatter(MeasurementUnit unit) {
        return new ElevationFormatter();
    }

    public CountFormatter createCountFormatter() {
        return new CountFormatter();
    }

    public BearingFormatter createBearingFormatter() {
        return new BearingFormatter();
    }

    public CoordinateFormatter createCoordinateFormatter() {
        return new CoordinateFormatter();
    }

    static String number(Locale locale, double value, int fractionDigits) {
        // Creates a new NumberFormat on each call, because NumberFormat instances are not safe to
        // share between threads.
        java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance(locale);
        // Equal minimum and maximum fix the number of decimals: 1234.56 with 1 digit gives 1,234.6
        // in Locale.US and 1.234,6 in Locale.GERMANY.
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    static boolean isImperial(MeasurementUnit unit) {
        // Any other unit, null included, counts as metric.
        return unit == MeasurementUnit.IMPERIAL;
    }
}
