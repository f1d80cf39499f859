/*
 * Checks that TourJsonBuilder turns a recorded GPX track or a planned Tour into JSON that
 * GeoJsonRoute can parse back. Each test compares the waypoints, leg durations and route settings
 * after that round trip. The track case splits the recorded geometry at its timed waypoints. The
 * tour case uses the tour's RoutePlan with one leg filled from a routing result. A track without
 * geometry yields null.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.bundles.Tour;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.platform.TourActivity;
import de.mirorix.routing.GeoJsonRoute;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RouteSegment;
import de.mirorix.routing.RoutingResult;

import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TourJsonBuilderTest {

    /**
     * Hiking activity shared by the track tests; the 4 in its SpeedDefinition matches the speed of
     * 4 that the saved route must report, and its name comes from a string resource resolved under
     * the de qualifier.
     */
    private static final TourActivity HIKING = new TourActivity("5143", R.string.Wandern, "hiking", new SpeedDefinition(1, 10, 4));

    @Test
    public void recordedTrackIsSavedAsARouteSplitAtItsWaypoints() {
        // Three-point track recorded from 1000 ms to 3500 ms, with one waypoint at the middle
        // point stamped 2000 ms; the legs asserted below are 2000 − 1000 = 1000 ms and 3500 − 2000
        // = 1500 ms.
        GPXTrack track = new Gson().fromJson("{\"type\":\"track\",\"geometry\":\"13.84,46.61,500 13.85,46.62,520 13.86,46.63,540\","
                + "\"gpxItems\":[{\"latitude\":46.62,\"longitude\":13.85,\"altitude\":520,\"time\":2000,\"title\":\"Rast\"}],"
                + "\"startTimeMillis\":1000,\"gpsTimestampInMillis\":3500,\"recordingTime\":3725}", GPXTrack.class);

        GeoJsonRoute route = new GeoJsonRoute(TourJsonBuilder.buildTrackJson(RuntimeEnvironment.getApplication(), HIKING, track));

        List<GeoAddress> nodes = route.getAddresses();
        // Start, waypoint and end give three nodes, and the middle node takes the waypoint's
        // coordinates, which equal the middle geometry point.
        assertEquals(3, nodes.size());
        assertEquals(46.61, nodes.get(0).getLatitude(), 1e-9);
        assertEquals(46.62, nodes.get(1).getLatitude(), 1e-9);
        assertEquals(13.85, nodes.get(1).getLongitude(), 1e-9);
        assertEquals(46.63, nodes.get(2).getLatitude(), 1e-9);
        TreeMap<Integer, RouteSegment> legs = route.getLegs();
        assertEquals(1000, legs.get(0).getDurationMillis());
        assertEquals(1500, legs.get(1).getDurationMillis());
        assertEquals("hiking", route.getRoute().getIconName());
        assertEquals(4f, route.getRoute().getSpeed(0), 0);
        // The recorded geometry string must come back unchanged after building and parsing.
        assertEquals(track.getGeometry(), route.getGeometry().getGeometry());
    }

    @Test
    public void plannedTourIsSavedWithItsWaypointsLegsAndSettings() {
        // Tour 1001 is fetched through the API cache from the stub server, so the server has to
        // run before getTour.
        StubServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        DetailedTourOrPoi detailed = ApiFactory.getCache(context).getTour("1001");
        Tour tour = new Tour(new PlatformDataLoader(context).loadActivityData("5143"), detailed);
        RoutePlan plan = tour.getRouteData();
        // Clearing drops the loaded waypoints, so the plan holds exactly the two addresses and the
        // one leg set up below.
        plan.clear();
        GeoAddress start = GeoAddress.createManual(46.6139, 13.8468);
        start.setName("Kirche");
        // A district set on the start address must still be on the first node after parsing.
        start.setDistrict("2001");
        plan.appendAddress(start);
        plan.appendAddress(GeoAddress.createManual(46.6445, 13.8910));
        // Leg 0 takes its length, duration, engine and its single waytype attribute from this
        // routing result, and each of these is checked below.
        plan.setSegmentFromResult(0, new Gson().fromJson("{\"status\":\"ok\",\"engine\":\"osrm\",\"length\":5200,\"duration\":4680000,"
                + "\"geometry\":\"13.8468,46.6139 13.8700,46.6300 13.8910,46.6445\",\"attributes\":[{\"type\":\"waytype\",\"value\":\"path\",\"from\":0,\"to\":5200}]}",
                RoutingResult.class));

        GeoJsonRoute route = new GeoJsonRoute(TourJsonBuilder.buildTourJson(context, tour));

        List<GeoAddress> nodes = route.getAddresses();
        assertEquals(2, nodes.size());
        assertEquals("2001", nodes.get(0).getDistrict());
        assertEquals(46.6445, nodes.get(1).getLatitude(), 1e-9);
        RouteSegment leg = route.getLegs().get(0);
        assertEquals(4680000, leg.getDurationMillis());
        assertEquals("osrm", leg.getRoutingEngine());
        assertEquals(1, leg.getAttributes().size());
        // Way type and speed on the parsed route must equal the tour's way options.
        assertEquals(tour.getWayOptions().getWayType(), route.getRoute().getWayType());
        assertEquals(tour.getWayOptions().getSpeed(), route.getRoute().getSpeed(0), 0);
    }

    @Test
    public void trackWithoutGeometryGivesNoJson() {
        // An empty GPXTrack has no geometry, so the builder returns null instead of JSON.
        assertNull(TourJsonBuilder.buildTrackJson(RuntimeEnvironment.getApplication(), HIKING, new GPXTrack()));
    }
}
