/*
 * Keeps recording state in a static TrackRecorderState shared with the rest of the app, so screens
 * read it through getState rather than by binding, and onBind returns null. onStartCommand maps
 * the action extra to record, pause or stop. GPS locations arrive through the LocationListener
 * callbacks, and a one-second tick on the main looper counts recording time; both only add to the
 * state while its status is STARTED. Listeners in a copy-on-write list hear about raw locations,
 * provider status, track updates and status changes, and a TrackingForwarder joins them while
 * watches are enabled.
 */
package de.mirorix.tracking;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.framework.MediaAction;
import de.mirorix.guidance.GuidanceListenerHub;
import de.mirorix.guidance.TrackingForwarder;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.util.AppLog;

/**
 * Records the device location into a track. Started with the extra
 * "intent_extra_notification_action": PLAY starts (or resumes) recording, PAUSE pauses it, STOP
 * ends it and leaves the finished track in the current state. With ConnectIQ or Wear enabled, the
 * recording is mirrored to the watches while it runs.
 */
public class TrackRecorderService extends Service implements LocationListener {

    public static final String EXTRA_ACTION = "intent_extra_notification_action";

    /**
     * Location updates are requested at most once per second and every 5 metres.
     */
    private static final long MIN_TIME_MILLIS = 1000;
    private static final float MIN_DISTANCE_METERS = 5;

    /**
     * record and start replace this object, so callers should fetch it through getState again
     * rather than keep an old reference.
     */
    private static TrackRecorderState state = new TrackRecorderState();
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop is iterating.
     */
    private static final List<TrackingListener> listeners = new CopyOnWriteArrayList<>();

    private TrackingForwarder forwarder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tick reschedules itself even while paused and only counts when STARTED; stopRecording is
     * what removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state.getStatus() == TrackRecorderState.RecorderStatus.STARTED) {
                state.addSecond();
                notifyTrackUpdate();
            }
            handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
        }
    };

    public static TrackRecorderState getState() {
        return state;
    }

    /** Makes a finished track the recorder's current one, e.g. a recorded track being saved. */
    public static void start(GPXTrack track, TrackRecorderState trackState) {
        trackState.setTrack(track);
        // STOPPED ensures a later PLAY starts a fresh track instead of continuing this one.
        trackState.setStatus(TrackRecorderState.RecorderStatus.STOPPED);
        state = trackState;
        notifyState();
    }

    public static void addListener(TrackingListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(TrackingListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives no action, and nothing changes.
        MediaAction action = intent != null ? (MediaAction) intent.getSerializableExtra(EXTRA_ACTION) : null;
        if (action == MediaAction.PLAY) {
            record();
        } else if (action == MediaAction.PAUSE && state.getStatus() == TrackRecorderState.RecorderStatus.STARTED) {
            state.setStatus(TrackRecorderState.RecorderStatus.PAUSED);
            notifyState();
        } else if (action == MediaAction.STOP) {
            stopRecording();
            // stopSelf leads to onDestroy, which calls stopRecording again; that second call finds
            // STOPPED and no forwarder, so nothing is announced twice.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void record() {
        // PLAY during a running recording changes nothing.
        if (state.getStatus() == TrackRecorderState.RecorderStatus.STARTED) {
            return;
        }
        // Only from STOPPED does a new track begin, along with location updates and the tick; from
        // PAUSED just the status flips back, because updates and tick are still running.
        if (state.getStatus() == TrackRecorderState.RecorderStatus.STOPPED) {
            GPXTrack track = new GPXTrack();
            track.setId(Ooi.createNewId());
            long now = System.currentTimeMillis();
            track.setTitle(getString(R.string.Aufgezeichnete_Tour) + " " + DateUtils.formatDateTime(this, now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            track.setStartTimeMillis(now);
            state = new TrackRecorderState();
            state.setTrack(track);
            try {
                ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this);
            } catch (SecurityException e) {
                AppLog.warn(getClass(), "No location permission: " + e.getMessage());
                // Without permission, the method returns before the tick starts and before any
                // listener is notified.
                return;
            }
            handler.postDelayed(tick, DateUtils.SECOND_IN_MILLIS);
            if (FlavorConfig.isConnectIqEnabled() || FlavorConfig.isAndroidWearEnabled()) {
                forwarder = new TrackingForwarder(GuidanceListenerHub.getInstance(), state);
                addListener(forwarder);
                GuidanceListenerHub.getInstance().start(this, null);
            }
        }
        state.setStatus(TrackRecorderState.RecorderStatus.STARTED);
        notifyState();
    }

    private void stopRecording() {
        handler.removeCallbacks(tick);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // The check keeps a repeated stop from notifying listeners again.
        if (state.getStatus() != TrackRecorderState.RecorderStatus.STOPPED) {
            state.setStatus(TrackRecorderState.RecorderStatus.STOPPED);
            notifyState();
        }
        if (forwarder != null) {
            removeListener(forwarder);
            forwarder = null;
            GuidanceListenerHub.getInstance().stop(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        for (TrackingListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        for (TrackingListener listener : listeners) {
            listener.onLocationChanged(location);
        }
        // Listeners get every location even while paused, but only a running recording adds it to
        // the track.
        if (state.getStatus() == TrackRecorderState.RecorderStatus.STARTED) {
            state.addLocation(location);
            notifyTrackUpdate();
        }
    }

    private static void notifyTrackUpdate() {
        for (TrackingListener listener : listeners) {
            listener.onTrackUpdate(state.getLocations(), state.getLastLocation());
        }
    }

    private static void notifyState() {
        for (TrackingListener listener : listeners) {
            listener.onStateChanged(state.getStatus());
        }
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
