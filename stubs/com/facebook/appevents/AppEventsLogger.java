/*
 * Stand-in for the Facebook SDK's app event logger (see com.facebook.FacebookSdk): the app's
 * activation is counted, not reported.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static int activations;

    public static void activateApp(Application application) {
        activations++;
    }

    /** How often the app was activated. */
    public static int getActivations() {
        return activations;
    }
}
