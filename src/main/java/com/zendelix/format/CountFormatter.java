package com.zendelix.format;

import java.util.Locale;

/**
 * Counts with the locale's grouping: "1.234".
 */
public class CountFormatter {

    private final Locale locale;

    CountFormatter(Locale locale) {
        this.locale = locale;
    }

    public String format(long count) {
        return Localizer.number(locale, count, 0);
    }
}
