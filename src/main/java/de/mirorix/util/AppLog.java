/*
 * Forwards messages to android.util.Log at five levels, tagging each with the simple name of the
 * given class.
 */
package de.mirorix.util;

import android.util.Log;

/**
 * Logging with the simple name of the calling class as tag.
 */
public class AppLog {

    public static void verbose(Class<?> c, String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.v(c.getSimpleName(), String.valueOf(msg));
    }

    public static void debug(Class<?> c, String msg) {
        Log.d(c.getSimpleName(), String.valueOf(msg));
    }

    public static void info(Class<?> c, String msg) {
        Log.i(c.getSimpleName(), String.valueOf(msg));
    }

    public static void warn(Class<?> c, String msg) {
        Log.w(c.getSimpleName(), String.valueOf(msg));
    }

    public static void error(Class<?> c, String msg) {
        Log.e(c.getSimpleName(), String.valueOf(msg));
    }
}
