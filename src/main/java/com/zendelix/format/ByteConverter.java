/*
 * Converts kilobytes into a rounded byte count through one shared instance.
 */
package com.zendelix.format;

/**
 * Converts kilobytes into bytes.
 */
public class ByteConverter {

    private static final ByteConverter INSTANCE = new ByteConverter();

    public static ByteConverter get() {
        return INSTANCE;
    }

    public long convert(double kilobytes) {
        // Rounds to the nearest byte; 1.5 gives 1536.
        return Math.round(kilobytes * 1024);
    }
}
