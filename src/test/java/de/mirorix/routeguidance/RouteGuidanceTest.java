/*
 * Checks route guidance along a tour geometry: how the route is cut into legs, what each position
 * fix yields, and when remote devices are notified. The first test goes through the real flow: the
 * tracking screen starts the recorder and guidance services, simulated GPS fixes reach a static
 * listener, and the results are also checked on the wear data item and the Garmin simulator
 * payload. The remaining tests build Route objects directly from anonymous RouteSource instances,
 * or feed chained RouteGuidanceState objects to a RouteGuidanceForwarder.
 */
package de.mirorix.routeguidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.garmin.android.connectiq.simulator.SimulatorBridge;
import com.garmin.codec.MessageCodec;
import com.zendelix.client.wear.WearConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.guidance.RemoteNotifier;
import de.mirorix.guidance.RouteGuidanceForwarder;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;
import de.mirorix.tracking.TrackingTabActivity;

@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceTest {

    /** North 1 km (with a straight point halfway), east 1 km, north 1 km: a right, then a left turn. */
    static final String GEOMETRY = "13.8500,46.6100,500 13.8500,46.6145,510 13.8500,46.6190,520 13.8630,46.6190,530 13.8630,46.6280,540";
    /**
     * Corners of GEOMETRY: B ends the northward leg, C the eastward leg, and D is the route's end.
     */
    private static final Location B = at(46.6190, 13.8500), C = at(46.6190, 13.8630), D = at(46.6280, 13.8630);

    /**
     * Filled by the static listener in the first test, one entry per location update, with the
     * remaining minutes in the same order.
     */
    private final List<RouteGuidanceState> states = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();
    private boolean stopped;

    @Test
    public void aFollowedTourGivesTheNextTurnAndTheRemainingDistanceOnBesideAndOffTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and GPS is enabled, or the services would get no fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RouteGuidanceService.addListener(new RouteGuidanceListener() {
            public void onStart() {
            }

            public void onStop() {
                stopped = true;
            }

            public void onLocationUpdate(RouteGuidanceState route, RouteDataProvider progress) {
                states.add(route);
                minutes.add(progress.getValue(RouteField.REMAINING));
            }
        });
        TrackingTabActivity activity = Robolectric.buildActivity(TrackingTabActivity.class,
                new Intent(app, TrackingTabActivity.class).putExtra("geometryTemplate", GEOMETRY)).setup().get();
        activity.findViewById(R.id.tracking_start_button).performClick();
        // Each service is built from the intent the previous step started: the start button starts
        // the recorder, and then the guidance service.
        ServiceController<TrackRecorderService> recorder = Robolectric.buildService(TrackRecorderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ServiceController<RouteGuidanceService> guidance = Robolectric.buildService(RouteGuidanceService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Positions: onRoute lies on the first leg. beside is about 30 m east of it (0.0004° of
        // longitude at this latitude), and off is about 230 m east. afterTurn lies on the eastward
        // leg past B.
        Location onRoute = at(46.6120, 13.8500), beside = at(46.6150, 13.8504), off = at(46.6150, 13.8530), afterTurn = at(46.6190, 13.8560);
        for (Location fix : new Location[] {onRoute, beside, off, afterTurn}) {
            // Before each fix the clock moves on two seconds, and the fix is stamped with the
            // current elapsed realtime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(4, states.size());
        // rest is the length still ahead after B, about 996 m for B to C plus about 1000 m for C
        // to D.
        float rest = B.distanceTo(C) + C.distanceTo(D);
        assertEquals(RouteGuidanceState.Direction.RIGHT, states.get(0).getNextCrossing());
        assertEquals(onRoute.distanceTo(B), states.get(0).getDistanceToNextCrossing(), 2);
        assertEquals(onRoute.distanceTo(B) + rest, states.get(0).getRemainingDistance(), 3);
        // Remaining minutes assume 4 km/h: about 778 m plus rest gives about 2774 m, which at 1.11
        // m/s is about 2497 s, rounded to 42 minutes.
        assertEquals(Math.round((onRoute.distanceTo(B) + rest) / (4 / 3.6) / 60), (int) minutes.get(0));
        assertFalse(states.get(0).isDeviating());
        // The fix about 30 m beside the route keeps the same reference object and does not count
        // as deviating.
        assertSame(states.get(0).getCurrentReference(), states.get(1).getCurrentReference());
        assertFalse(states.get(1).isDeviating());
        // Its remaining distance is measured from its foot point on the route (46.6150, 13.8500),
        // not from the fix itself.
        assertEquals(at(46.6150, 13.8500).distanceTo(B) + rest, states.get(1).getRemainingDistance(), 3);
        assertTrue(states.get(2).isDeviating());
        // After passing B the next turn is the left turn at C, and this is flagged as a new
        // instruction.
        assertEquals(RouteGuidanceState.Direction.LEFT, states.get(3).getNextCrossing());
        assertEquals(afterTurn.distanceTo(C) + C.distanceTo(D), states.get(3).getRemainingDistance(), 3);
        assertTrue(states.get(3).hasNewInstruction());
        // The same state reaches the wear data item, and the Garmin simulator payload is polled
        // until it shows the started state with a left instruction.
        assertTrue(WearConnection.getDataItem("/route_guidance").contains("next_crossing=LEFT"));
        awaitGarmin("routeGuidance#state=>started#instruction=>left");

        activity.findViewById(R.id.tracking_stop_button).performClick();
        // The stop click starts the recorder again with a stop intent, which it gets as start id
        // 2.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // A fix after stopping produces no fifth state, so the listener count stays at 4.
        shadowOf(locationManager).simulateLocation(D);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stopped);
        assertEquals(4, states.size());
        assertEquals("{status=STOPPED}", WearConnection.getDataItem("/route_guidance"));
        assertEquals(TrackRecorderState.RecorderStatus.STOPPED, TrackRecorderService.getState().getStatus());
        guidance.destroy();
    }

    @Test
    public void aRouteIsCutAtItsTurnsOrAtTheGivenCrossings() {
        // With null crossings the route is cut at its turns. The straight midpoint is dropped,
        // which leaves start, B, C and end, and points 1 and 2 lie within 1 m of B and C.
        List<Location> points = new Route(source(GEOMETRY, null)).getPoints();
        assertEquals(4, points.size());
        assertEquals(0, points.get(1).distanceTo(B), 1);
        assertEquals(0, points.get(2).distanceTo(C), 1);
        // An empty crossing list gives no cuts at all, only the start and end points.
        assertEquals(2, new Route(source(GEOMETRY, new ArrayList<Crossing>())).getPoints().size());
    }

    @Test
    public void theSegmentFoundAtTheEndOfAZigzagIsNearIt() {
        // A zigzag with sideways steps of 0.0001° (about 8 m); what findSegment returns for the
        // last point must lie within 25 m of it.
        Route route = new Route(source("13.8500,46.6100 13.8501,46.6102 13.8500,46.6104 13.8501,46.6106 13.8500,46.6108 13.8501,46.6110", null));
        Location end = at(46.6110, 13.8501);
        assertEquals(0, route.findSegment(end).distanceTo(end), 25);
    }

    @Test
    public void aDeviationIsFlaggedOncePerSegment() {
        final List<Boolean> flags = new ArrayList<>();
        // The notifier only records the notify flag of each guidance update; its other callbacks
        // do nothing.
        RouteGuidanceForwarder forwarder = new RouteGuidanceForwarder(new RemoteNotifier() {
            public void start(android.content.Context context, com.zendelix.core.tasks.ToastUtils.ResultCallback<Boolean> callback) {
            }

            public void stop(android.content.Context context) {
            }

            public void onGuidanceUpdate(TrackRecorderState.RecorderStatus status, RouteGuidanceState guidance, RouteDataProvider data, boolean forced, boolean notify) {
                flags.add(notify);
            }

            public void onTrackUpdate(TrackRecorderState trackState, boolean update) {
            }
        });
        Route route = new Route(source(GEOMETRY, null));
        forwarder.onStart();
        RouteGuidanceState state = null;
        // Six fixes: one on the first leg, two about 230 m east of it, one on the second leg past
        // B, and two about 56 m north of the second leg.
        for (Location fix : new Location[] {at(46.6120, 13.8500), at(46.6130, 13.8530), at(46.6131, 13.8531), at(46.6190, 13.8560), at(46.6195, 13.8600), at(46.6196, 13.8600)}) {
            // Each state is built from the previous one, starting from null.
            state = new RouteGuidanceState(route, fix, state);
            forwarder.onLocationUpdate(state, null);
        }
        assertTrue(state.isDeviating());
        // Flags are true only for the first fix and for the first fix on the second leg; the
        // deviating fixes that follow on the same leg give false.
        assertEquals("[true, false, false, true, false, false]", flags.toString());
    }

    /**
     * Waits until the first decoded entry of the simulator's last payload contains the expected
     * text.
     */
    private void awaitGarmin(String expected) throws Exception {
        BackgroundWork.waitFor(() -> {
            byte[] payload = SimulatorBridge.getInstance().getLastPayload();
            return payload != null && MessageCodec.decode(payload).get(0).getValue().toString().contains(expected);
        });
    }

    /**
     * A GPS fix at the given place, timed now, with no altitude or accuracy set.
     */
    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Wraps a geometry string and crossing list as a RouteSource with length 0; the crossing list
     * may be null.
     */
    private static RouteSource source(final String geometry, final List<Crossing> crossings) {
        return new RouteSource() {
            public String getGeometry() {
                return geometry;
            }

            public List<Crossing> getCrossings() {
                return crossings;
            }

            public double getLength() {
                return 0;
            }
        };
    }
}
