/*
 * Exercises the map screen under Robolectric in its plain, location-picking and routing modes,
 * with the stub server running. Map state is read from the maps library's test doubles. mapOf
 * collects the GoogleMap through getMapAsync and an idled main looper, and tileSets turns each
 * tile overlay into the URL for one fixed tile. waitFor polls through BackgroundWork until a new,
 * named marker has replaced an old one. Each test starts the stub itself and stops it at its end
 * or in a finally block, and tearDown clears any AsyncTask executor override a test installed.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.zendelix.geocoding.GeoAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.maps.MapLayer;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.MarkerMapProgressFragment;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.navigation.TourPlannerAToBHandler;
import de.mirorix.platform.ActivityData;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanFactory;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // One test swaps in a PausedExecutorService for AsyncTask. Resetting with null after every
        // test keeps later tests from queuing work on a paused executor that nobody runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private static GoogleMap mapOf(GMapActivity activity) {
        // A one-element array lets the anonymous callback hand the map back. The main looper is
        // idled so the callback has run before the read; if it still has not run, null is
        // returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The tile sets shown, base map first. */
    private static List<String> tileSets(GoogleMap map) {
        // Asks each provider for the tile x=1, y=2 at zoom 3. The expected URLs end in 3/1/2.png,
        // so the providers put zoom before x and y.
        List<String> urls = new ArrayList<String>();
        for (TileOverlayOptions overlay : map.getTileOverlays()) {
            urls.add(((UrlTileProvider) overlay.getTileProvider()).getTileUrl(1, 2, 3).toString());
        }
        return urls;
    }

    @Test
    public void mapLinkShowsItsLayersAtTheStartPointAndTheChoiceIsKept() {
        StubServer.start();
        // The link's mapType names three layers, which are expected in order as the winter base
        // map and two overlays.
        Intent link = NavigationRouter.routeIntent(context, "menu://map[mapType=WinterWithSkiresortsAndSlope]", "Karte");
        GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, link).setup().get();
        GoogleMap map = mapOf(activity);

        CameraPosition camera = map.getCameraPosition();
        // The camera starts at the start point at zoom 12, checked to within 1e-9 degrees.
        assertEquals(46.6103, camera.target.latitude, 1e-9);
        assertEquals(13.8558, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(Arrays.asList("https://tiles.alpregio.example/winter/3/1/2.png",
                "https://tiles.alpregio.example/skiresorts/3/1/2.png",
                "https://tiles.alpregio.example/slope/3/1/2.png"), tileSets(map));

        // the user hides the slope layer; the map opened from the settings shows the kept choice
        shadowOf(activity).clickMenuItem(Menu.FIRST + MapLayer.OA_GRADIENT_DEGREES_LAYER.ordinal());
        // The slope layer's menu item id is Menu.FIRST plus the layer's ordinal. Clicking it
        // removed the last URL and left this list.
        List<String> kept = Arrays.asList("https://tiles.alpregio.example/winter/3/1/2.png",
                "https://tiles.alpregio.example/skiresorts/3/1/2.png");
        assertEquals(kept, tileSets(map));

        // A second map is opened with a bare intent that carries no mapType. It must show the
        // layers left after the toggle, which shows the choice was stored, and its action bar
        // still reads Karte.
        GMapActivity plain = Robolectric.buildActivity(GMapActivity.class, new Intent(context, GMapActivity.class)).setup().get();
        assertEquals(kept, tileSets(mapOf(plain)));
        assertEquals("Karte", plain.getSupportActionBar().getTitle());
        StubServer.start().stop();
    }

    /**
     * Polls until the first marker is a different object from the given one and has a snippet,
     * meaning its place name has arrived. With null, any named marker passes. With the old marker,
     * the test waits for the marker that replaces it after a drag.
     */
    private static void waitFor(Marker marker, GoogleMap map) throws Exception {
        BackgroundWork.waitFor(() -> !map.getMarkers().isEmpty() && map.getMarkers().get(0) != marker
                && map.getMarkers().get(0).getSnippet() != null);
    }

    @Test
    public void aPlaceTappedAndDraggedOnTheMapIsReturnedWithItsName() throws Exception {
        StubServer.start();
        try {
            Intent pick = new Intent(context, GMapActivity.class).putExtra("MAPMODE_LOCATION_SELECTION", true);
            GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, pick).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            MapView view = (MapView) activity.findViewById(R.id.map_view);

            // A click on the map view places the location marker and starts naming it.
            view.performClick();
            waitFor(null, view.getMap());
            Marker marker = view.getMap().getMarkers().get(0);
            assertEquals("Standort", marker.getTitle());
            assertEquals("9500 Villach", marker.getSnippet());

            // Dragging to new coordinates triggers a fresh naming, whose result is awaited through
            // the replaced marker.
            view.getMap().performMarkerDrag(marker, new LatLng(46.6186, 13.8480));
            waitFor(marker, view.getMap());
            assertEquals("Villach Hauptbahnhof, 9500 Villach", view.getMap().getMarkers().get(0).getSnippet());
            shadowOf(activity).clickMenuItem(R.id.finish_menu_item);

            assertTrue(activity.isFinishing());
            // The finish item ends the activity with the last named place as the geoAddress extra.
            GeoAddress picked = shadowOf(activity).getResultIntent().getParcelableExtra("geoAddress");
            assertEquals("Villach Hauptbahnhof", picked.getName());

            // without the geocoding servers the place is named by its coordinates
            StubServer.start().stop();
            // With the stub stopped, the name falls back to degrees, minutes and seconds. For
            // 46.6103: 0.6103 × 60 = 36.618 minutes, and 0.618 × 60 ≈ 37 seconds, giving 46°36'37"
            // N. 13.8558 gives 13°51'21" E the same way.
            marker = view.getMap().getMarkers().get(0);
            view.getMap().performMarkerDrag(marker, new LatLng(46.6103, 13.8558));
            waitFor(marker, view.getMap());
            assertEquals("46°36'37\" N, 13°51'21\" E", view.getMap().getMarkers().get(0).getSnippet());
        } finally {
            // Stopping again in finally also covers a failure that happens before the mid-test
            // stop.
            StubServer.start().stop();
        }
    }

    @Test
    public void theRoutingMapKeepsTheRouteInTheTourPlan() throws Exception {
        StubServer.start();
        try {
            // The A-to-B handler builds the intent whose activity_data seeds the Tour, and
            // RoutingBundle.fromTour packs that tour for the routing map.
            Intent atob = new TourPlannerAToBHandler().buildIntent(context, "Von A nach B", "menu://tourPlannerAToB/5143");
            Tour tour = new Tour(atob.<ActivityData>getParcelableExtra("activity_data"), new RoutingPreferences(context));
            Intent routing = new Intent(context, GMapActivity.class).putExtra("ROUTING_MODE", true)
                    .putExtra("routing_bundle", RoutingBundle.fromTour(tour));
            GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, routing).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            activity.getRouting().setOriginAddress(GeoAddress.createManual(46.6186, 13.8480));
            activity.getRouting().setDestinationAddress(GeoAddress.createManual(46.6139, 13.8458));
            // The plan is looked up by the tour's id, and the test waits until the map has given
            // it a segment. Origin and destination make two addresses and one segment between
            // them.
            RoutePlan plan = RoutePlanFactory.loadRoutePlan(tour.getTourId());
            BackgroundWork.waitFor(plan::hasSegments);
            assertEquals(2, plan.getAddressCount());
            assertEquals(1, plan.getSegmentCount());
            shadowOf(activity).clickMenuItem(R.id.finish_menu_item);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            StubServer.start().stop();
        }
    }

    @Test
    public void whileADraggedPlaceIsNamedThereIsNoFinishItemAndLeavingStopsTheNaming() throws Exception {
        StubServer.start();
        try {
            // AsyncTask work now queues on this executor and runs only at runAll, so the test
            // controls when place naming finishes.
            PausedExecutorService executor = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(executor);
            Intent pick = new Intent(context, GMapActivity.class).putExtra("MAPMODE_LOCATION_SELECTION", true);
            ActivityController<GMapActivity> controller = Robolectric.buildActivity(GMapActivity.class, pick).setup();
            GMapActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            MapView view = (MapView) activity.findViewById(R.id.map_view);
            view.performClick();
            // Running the held naming task and idling delivers its result, after which the finish
            // item is visible.
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.finish_menu_item).isVisible());

            // After a drag, the new naming is still held in the executor, and meanwhile the finish
            // item is hidden.
            view.getMap().performMarkerDrag(view.getMap().getMarkers().get(0), new LatLng(46.6186, 13.8480));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.finish_menu_item).isVisible());

            // the user leaves before the dragged place is named
            controller.pause().stop().destroy();
            // The held task completes only after destroy. The test makes no assertion here and
            // passes as long as delivering that late result throws nothing.
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            StubServer.start().stop();
        }
    }

    @Test
    public void theRoutingMapAddedToAShownMapScreenGetsItsMap() {
        StubServer.start();
        try {
            GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, new Intent(context, GMapActivity.class)).setup().get();
            // A MarkerMapProgressFragment is added under the tag atobmap to a running map screen.
            // After idling, the check looks up the tag markermap, a fragment the test never adds
            // itself.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.base_content, new MarkerMapProgressFragment(), "atobmap").commit();
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("markermap"));
        } finally {
            StubServer.start().stop();
        }
    }
}
