/*
 * Reports whether the app is online or on a metered network, and supplies a fixed connect timeout.
 */
package de.mirorix.util;

import android.content.Context;
import android.net.ConnectivityManager;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.ConnectivityUtil;

/**
 * Network state of the app's context.
 */
public class NetworkUtils {

    /**
     * Fifteen seconds, returned by getConnectTimeout for any context.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    public static boolean isOnline() {
        return ConnectivityUtil.isOnline(MyApplication.getAppContext());
    }

    /** A metered connection, such as mobile data. */
    public static boolean isRestrictedConnection() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the connection counts as not metered.
        return manager != null && manager.isActiveNetworkMetered();
    }

    public static int getConnectTimeout(Context context) {
        return CONNECT_TIMEOUT_MILLIS;
    }
}
