/*
 * Keeps one lazily created helper per process; initialize starts the Facebook SDK only if it is
 * not yet running and then activates app event logging for the activity's application.
 */
package com.zendelix.facebook;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookHelper {

    private static FacebookHelper instance = null;

    public static FacebookHelper getInstance() {

        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    public void initialize(Activity activity) {
        if (FacebookSdk.isInitialized() == false) {
            FacebookSdk.sdkInitialize(activity);
        }
        // This runs on every call, including when the SDK was already initialized.
        AppEventsLogger.activateApp(activity.getApplication());
    }
}
