package de.mirorix.util;

import android.content.Context;

/**
 * Network state of the app's context.
 */
public class NetworkUtils {

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    public static int getConnectTimeout(Context context) {
        return CONNECT_TIMEOUT_MILLIS;
    }
}
