package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable message (the Wear data layer, not served): a
 * request the watch sends to the phone, by path.
 */
public interface MessageEvent {

    String getPath();

    byte[] getData();
}
