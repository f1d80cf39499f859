/*
 * Returns a NotificationCompat builder preset with the given small icon, for the caller to add
 * content to and build.
 */
package de.mirorix.framework;

import android.content.Context;
import android.support.v7.app.NotificationCompat;

/**
 * Starts the notifications of the app's services.
 */
public class NotificationFactory {

    public static NotificationCompat.Builder create(Context context, int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallIcon);
        return builder;
    }
}
