package com.garmin.android.connectiq;

/**
 * Stand-in for the Garmin Connect IQ SDK's initialisation callback (device SDK, not served).
 */
public interface InitListener {

    void onInitialized();
}
