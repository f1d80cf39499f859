package de.mirorix.tracking;

import android.location.Location;

import java.util.Vector;

/**
 * Is told about the fixes, the recorded track and the status of the track recorder.
 */
public interface TrackingListener {

    /**
     * Each new location fix.
     */
    void onLocationChanged(Location location);

    /** The recorded points, also once a second while recording so the time can be shown. */
    void onTrackUpdate(Vector<Location> points, Location last);

    /**
     * The recorder's status after it changed.
     */
    void onStateChanged(TrackRecorderState.RecorderStatus status);

    /** The GPS provider's status changed. */
    default void onStatusChanged(int status) {
    }
}
