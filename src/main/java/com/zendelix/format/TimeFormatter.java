package com.zendelix.format;

import com.zendelix.units.MeasurementUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock times: 24 hours ("14:05") in the metric system, 12 hours ("2:05 PM") in the imperial one.
 */
public class TimeFormatter {

    private final Locale locale;
    private final MeasurementUnit unit;

    TimeFormatter(Locale locale, MeasurementUnit unit) {
        this.locale = locale;
        this.unit = unit;
    }

    public String format(long millis) {
        String pattern = Localizer.isImperial(unit) ? "h:mm a" : "HH:mm";
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
