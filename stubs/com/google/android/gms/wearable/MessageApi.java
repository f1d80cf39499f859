package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable message API (the Wear data layer, not served).
 */
public interface MessageApi {

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
