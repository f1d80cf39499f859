package de.mirorix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the platform writes them (yyyy-MM-dd'T'HH:mm:ss), as stored birthdays (yyyy-MM-dd) and as
 * shown to the user. A new format per call keeps it safe on any thread.
 */
public class DateFormatter {

    private static final String PLATFORM_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Milliseconds of a platform date text; 0 if it is null or cannot be read. */
    public static long parseMillis(String text) {
        Date date = parse(text, PLATFORM_FORMAT);
        // 0 marks an unreadable text, which is the same value as the epoch.
        return date != null ? date.getTime() : 0;
    }

    public static String formatTimestamp(long millis) {
        // Locale.US keeps the digits ASCII on every device, so parseMillis can read the text back.
        // Both directions use the default time zone, and milliseconds are dropped.
        return new SimpleDateFormat(PLATFORM_FORMAT, Locale.US).format(new Date(millis));
    }

    /** The date for display, e.g. "12.12.2026". */
    public static String format(long millis) {
        // The display form follows the device locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /** Weekday and date, e.g. "Samstag, 12. Dezember". */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("EEEE, d. MMMM", Locale.getDefault()).format(new Date(millis));
    }

    /** The stored form of a birthday. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
    }

    /** Inverse of {@link #formatDate(long)}; 0 if it cannot be read. */
    public static long parseDate(String stored) {
        Date date = parse(stored, DATE_FORMAT);
        return date != null ? date.getTime() : 0;
    }

    /** A stored birthday for display; "" if null or unreadable. */
    public static String formatDisplayDate(String stored) {
        Date date = parse(stored, DATE_FORMAT);
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "";
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // SimpleDateFormat.parse reads from the start, so text after a valid date is ignored.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
