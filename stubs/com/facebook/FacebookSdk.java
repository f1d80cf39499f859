/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: only the
 * members the app calls. Setting the SDK up is remembered; nothing is sent anywhere.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
