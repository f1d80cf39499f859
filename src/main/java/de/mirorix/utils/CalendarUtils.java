package de.mirorix.utils;

import java.text.DateFormatSymbols;

/**
 * Names of calendar parts in the default locale.
 */
public class CalendarUtils {

    /** The month's name, 0 for January. */
    public static String getMonthName(int month) {
        // Valid for 0 to 11. An index past the array's end throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance().getMonths()[month];
    }
}
