/*
 * Stand-in for the Facebook SDK's app event logger (see com.facebook.FacebookSdk): the app's
 * activation is not reported.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
