package com.zendelix.framework.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity results and the transitions between activities. A null activity is ignored.
 */
public class ActivityTransitions {

    public static boolean isResultOk(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    /** OK and with result data. */
    public static boolean isResultOk(int resultCode, Intent data) {
        return isResultOk(resultCode) && data != null;
    }

    /** Sets OK with the data; the caller finishes the activity. */
    public static void setResult(Activity activity, Intent data) {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
        }
    }

    public static void finishWithResult(Activity activity, Intent data) {
        if (activity != null) {
            // The result is set before finish, so the calling activity receives it.
            setResult(activity, data);
            activity.finish();
        }
    }

    /** Tells the calling activity, by OK, that something has changed. */
    public static void prepareChange(Activity activity) {
        if (activity != null) {
            // No data is attached; the caller sees only RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
        }
    }

    /**
     * When the activity was started for a result, sets OK and returns true, so that the caller can
     * finish it; otherwise false.
     */
    public static boolean returnToCaller(Activity activity) {
        // getCallingActivity is null unless the activity was started for a result.
        if (activity != null && activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
            return true;
        }
        return false;
    }

    /** Fades into the activity that is being started. */
    public static void applyTransition(Activity activity) {
        if (activity != null) {
            // Takes effect only when called right after startActivity.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** Fades out of the activity that is finishing. */
    public static void applyClosingTransition(Activity activity) {
        if (activity != null) {
            // Takes effect only when called right after finish; it uses the same fade pair as the
            // opening transition.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
