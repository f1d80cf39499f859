/*
 * Runs AToBActivity under the German locale against a local stub server and checks its route
 * planning end to end. Places for A and B come from typed searches, the current position or a map
 * tap. Once both are set, the route is fetched, drawn as one polyline and summarised as text.
 * Other tests stop the server to see the failure toast, and hold AsyncTask work in a paused
 * executor to check that a failure after the activity is destroyed shows nothing.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.zendelix.geocoding.GeoAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.navigation.TourPlannerAToBHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class AToBActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StubServer.start().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * Opens the activity from the intent the tour planner handler builds for its menu entry, then
     * idles the main looper so posted startup work has run.
     */
    private AToBActivity open() {
        Intent intent = new TourPlannerAToBHandler().buildIntent(context, "Von A nach B", "menu://tourPlannerAToB/5143");
        AToBActivity activity = Robolectric.buildActivity(AToBActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Blocks until the view's text contains part, then returns the whole text so the caller can
     * compare it exactly.
     */
    private static String waitForText(TextView view, String part) throws Exception {
        BackgroundWork.waitFor(() -> view.getText().toString().contains(part));
        return view.getText().toString();
    }

    /**
     * Marker titles in the order the map returns them.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void search(AToBActivity activity, String place) {
        ((EditText) activity.findViewById(R.id.atob_search_edit)).setText(place);
        activity.findViewById(R.id.atob_search_button).performClick();
    }

    @Test
    public void typedPlacesAreAAndBAndTheRouteBetweenThemIsDrawnWithItsFacts() throws Exception {
        StubServer.start();
        AToBActivity activity = open();
        TextView result = (TextView) activity.findViewById(R.id.atob_result);

        search(activity, "Hauptbahnhof");
        // Waiting for the A line keeps the second search from starting before the first has set A,
        // so the second place becomes B.
        waitForText(result, "A: ");
        search(activity, "Dobratsch Gipfel");

        // German formatting applies: a comma as the decimal mark and a dot grouping thousands, as
        // in 1.665 m.
        assertEquals("A: Villach Hauptbahnhof, 9500 Villach\nB: Dobratsch Gipfel, 9530 Bad Bleiberg\n"
                + "Strecke: 14,7 km\nDauer: 3 h 41 min\nAufstieg: 1.665 m", waitForText(result, "Strecke"));
        GoogleMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        // Two markers titled A and B come first, then one per found address; the single polyline
        // is the route.
        assertEquals("[A, B, Villach Hauptbahnhof, 9500 Villach, Dobratsch Gipfel, 9530 Bad Bleiberg]", titles(map).toString());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void theCurrentPositionIsATheTappedPointBAndDeletingBDropsTheRoute() throws Exception {
        StubServer.start();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.6167);
        here.setLongitude(13.8467);
        here.setTime(System.currentTimeMillis());
        // Granting location and setting a last known fix lets the activity use it as A, shown as
        // Aktuelle Position.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AToBActivity activity = open();
        TextView result = (TextView) activity.findViewById(R.id.atob_result);

        MapView mapView = (MapView) activity.findViewById(R.id.map_view);
        // A tap on the map sets B, which resolves to the address 9500 Villach.
        mapView.performClick();

        assertEquals("A: Aktuelle Position\nB: 9500 Villach\nStrecke: 1,6 km\nDauer: 0 h 25 min\nAufstieg: 0 m", waitForText(result, "Strecke"));
        Marker b = mapView.getMap().getMarkers().get(1);
        assertEquals("B", b.getTitle());
        // Clicking B's info window deletes B, and the route goes with it, leaving only A.
        mapView.getMap().performInfoWindowClick(b);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[A]", titles(mapView.getMap()).toString());
        assertEquals(0, mapView.getMap().getPolylines().size());
        assertNull(activity.getRouting().getRoute());
    }

    @Test
    public void withoutTheRoutingServerNoRouteIsDrawnAndTheUserIsTold() throws Exception {
        StubServer.start();
        AToBActivity activity = open();
        // The server is stopped after the activity opened, so the route request for the two manual
        // points fails.
        StubServer.start().stop();

        activity.getRouting().setOriginAddress(GeoAddress.createManual(46.6167, 13.8467));
        activity.getRouting().setDestinationAddress(GeoAddress.createManual(46.6000, 13.6700));
        // Waits for the toast instead of a fixed delay, since the request ends asynchronously.
        BackgroundWork.waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("Die Routinganfrage lieferte kein Ergebnis.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getRouting().getRoute());
        assertEquals(0, ((MapView) activity.findViewById(R.id.map_view)).getMap().getPolylines().size());
    }

    @Test
    public void aRoutingThatFailsAfterTheUserLeftTheScreenShowsNothing() throws Exception {
        // AsyncTask work is held in this executor and runs only on runAll, so the test decides
        // when the request runs relative to the activity's lifecycle.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent intent = new TourPlannerAToBHandler().buildIntent(context, "Von A nach B", "menu://tourPlannerAToB/5143");
        ActivityController<AToBActivity> controller = Robolectric.buildActivity(AToBActivity.class, intent).setup();
        AToBActivity activity = controller.get();
        activity.getRouting().setOriginAddress(GeoAddress.createManual(46.6167, 13.8467));
        activity.getRouting().setDestinationAddress(GeoAddress.createManual(46.6000, 13.6700));
        // Starts the route request once both points are set.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // the route is asked for; the user leaves before the server (not running) fails it
        controller.pause().stop().destroy();
        // The held work runs only now, after destroy, so the failure reaches an activity that is
        // gone.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // No toast at all means the late failure was dropped.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
