/*
 * Shared singleton whose conversions round to the nearest whole millisecond or byte.
 */
package com.zendelix.util;

/**
 * Conversions of time spans and sizes. Recorded times are in seconds.
 */
public class Units {

    private static final Units INSTANCE = new Units();

    public static Units getInstance() {
        return INSTANCE;
    }

    public long daysToMillis(double days) {
        // Example: 1.5 days gives 129600000 ms.
        return Math.round(days * 24 * 3600 * 1000);
    }

    public long hoursToMillis(double hours) {
        return Math.round(hours * 3600 * 1000);
    }

    public long megabytesToBytes(double megabytes) {
        // Megabytes count as 1024 * 1024 bytes: 2.5 gives 2621440.
        return Math.round(megabytes * 1024 * 1024);
    }

    public long toMillis(double seconds) {
        return Math.round(seconds * 1000);
    }

    public double toMinutes(double seconds) {
        return seconds / 60;
    }

    public double toHours(long millis) {
        // Example: 5400000 ms gives 1.5 hours.
        return millis / 3600000.0;
    }
}
