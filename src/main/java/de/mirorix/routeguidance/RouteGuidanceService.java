/*
 * Android service that turns a tour geometry into a Route and, while the track recorder runs,
 * builds a new RouteGuidanceState for each position from the route, the location and the previous
 * state. Listeners are held in a static CopyOnWriteArrayList, so they can register before the
 * service exists and the list can be iterated while others add or remove. follow calls end first,
 * so only one route is followed at a time. end does nothing when no route is active, which lets
 * onDestroy, STOP and the recorder's stop all call it.
 */
package de.mirorix.routeguidance;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import de.mirorix.application.FlavorConfig;
import de.mirorix.framework.MediaAction;
import de.mirorix.guidance.GuidanceListenerHub;
import de.mirorix.guidance.RouteGuidanceForwarder;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;
import de.mirorix.tracking.TrackingListener;
import de.mirorix.utils.GeoUtils;

/**
 * Follows a tour while it is recorded. Started with the extra "intent_extra_notification_action":
 * PLAY with the tour's line as "geometryTemplate" builds a {@link Route} from it, and each position
 * the track recorder gets is then reported to the listeners as a {@link RouteGuidanceState}.
 * STOP, or the recorder's stop, ends it.
 */
public class RouteGuidanceService extends Service implements TrackingListener {

    /**
     * Intent extra key for the tour line; TrackRecorderService.EXTRA_ACTION carries the action.
     */
    public static final String EXTRA_GEOMETRY = "geometryTemplate";

    /** Walking speed (km/h) the remaining time is estimated with. */
    private static final float SPEED_KMH = 4;

    private static final List<RouteGuidanceListener> listeners = new CopyOnWriteArrayList<>();

    private Route route;
    private RouteGuidanceState state;
    private RouteGuidanceForwarder forwarder;

    public static void addListener(RouteGuidanceListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(RouteGuidanceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields no action and no geometry, so nothing changes.
        MediaAction action = intent != null ? (MediaAction) intent.getSerializableExtra(TrackRecorderService.EXTRA_ACTION) : null;
        String geometry = intent != null ? intent.getStringExtra(EXTRA_GEOMETRY) : null;
        // PLAY without a geometry, and any action other than PLAY or STOP, are ignored.
        if (action == MediaAction.PLAY && geometry != null) {
            follow(geometry);
        } else if (action == MediaAction.STOP) {
            end();
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    private void follow(final String geometry) {
        end();
        // This route source has no crossings and computes its length from the geometry's points
        // each time getLength is called.
        route = new Route(new RouteSource() {
            @Override
            public String getGeometry() {
                return geometry;
            }

            @Override
            public List<Crossing> getCrossings() {
                return null;
            }

            @Override
            public double getLength() {
                return RouteMath.calculateDistance(GeoUtils.toLocations(geometry));
            }
        });
        // A forwarder to GuidanceListenerHub is added only when either FlavorConfig check is true.
        // It joins the listener list before the onStart loop, so it receives the start as well.
        if (FlavorConfig.isConnectIqEnabled() || FlavorConfig.isAndroidWearEnabled()) {
            forwarder = new RouteGuidanceForwarder(GuidanceListenerHub.getInstance());
            listeners.add(forwarder);
            GuidanceListenerHub.getInstance().start(this, null);
        }
        for (RouteGuidanceListener listener : listeners) {
            listener.onStart();
        }
        // Registers for positions only after all listeners have been told of the start.
        TrackRecorderService.addListener(this);
    }

    private void end() {
        if (route == null) {
            return;
        }
        TrackRecorderService.removeListener(this);
        for (RouteGuidanceListener listener : listeners) {
            listener.onStop();
        }
        // The forwarder has already received onStop before it is removed and the hub is stopped.
        if (forwarder != null) {
            listeners.remove(forwarder);
            forwarder = null;
            GuidanceListenerHub.getInstance().stop(this);
        }
        // Clearing route makes later onLocationChanged calls return early and makes a second end
        // do nothing.
        route = null;
        state = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (route == null) {
            return;
        }
        // Passes the previous state in; it is null for the first position after follow.
        state = new RouteGuidanceState(route, location, state);
        // Held in a final local so the anonymous provider reads this position's distance.
        final float remainingMeters = state.getRemainingDistance();
        RouteDataProvider progress = new RouteDataProvider() {
            @Override
            public int getValue(RouteField field) {
                // Converts remaining metres to minutes at 4 km/h: 4 / 3.6 ≈ 1.11 m/s, so 1000 m
                // gives 1000 / 1.11 / 60 ≈ 15 minutes. The field argument is not read, so every
                // RouteField gets this value.
                return Math.round(remainingMeters / (SPEED_KMH / 3.6f) / 60);
            }
        };
        for (RouteGuidanceListener listener : listeners) {
            listener.onLocationUpdate(state, progress);
        }
    }

    /**
     * Only single positions drive guidance, so whole-track updates need no handling.
     */
    @Override
    public void onTrackUpdate(Vector<Location> points, Location last) {
    }

    @Override
    public void onStateChanged(TrackRecorderState.RecorderStatus status) {
        // The recorder stopping ends guidance and the service; other statuses are ignored.
        if (status == TrackRecorderState.RecorderStatus.STOPPED) {
            end();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        end();
        super.onDestroy();
    }

    /**
     * Returning null means the service cannot be bound; it runs only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
