/*
 * Checks how tours get routed and how a route plan keeps its legs when places are added, removed,
 * replaced or reordered. TourRoutingTask asks the stub server only for legs that have no route
 * yet, and a server error gives no tour. The round-tour tests track where the closing leg from the
 * last place back to the first ends up. The last test drags rows of the waypoint list to reorder
 * and delete places, then clears the list through a dialog result.
 */
package de.mirorix.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendelix.geocoding.GeoAddress;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activities.TourPlanningWaypointsActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.bundles.Tour;
import de.mirorix.navigation.TourPlannerHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TourRoutingRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the stub server and adds up to three named places to the planner's default tour;
     * there are only three coordinate rows, so more names would not fit.
     */
    private Tour tourWithPlaces(String... names) {
        StubServer.start();
        Tour tour = new TourPlannerHandler().createDefaultIntent(context).getParcelableExtra("tour");
        double[][] places = {{46.6139, 13.8458}, {46.6390, 13.8850}, {46.6530, 13.9000}};
        for (int i = 0; i < names.length; i++) {
            GeoAddress address = GeoAddress.createManual(places[i][0], places[i][1]);
            address.setName(names[i]);
            tour.getRouteData().appendAddress(address);
        }
        return tour;
    }

    @Test
    public void onlyTheLegsWithoutARouteAreRequested() {
        Tour tour = tourWithPlaces("A", "B", "C");
        RoutePlan plan = tour.getRouteData();
        // Leg 0 (A to B) already has a route, so only leg 1 is left for the task.
        plan.setSegmentFromResult(0, new Gson().fromJson(
                "{\"status\":\"OK\",\"length\":1.0,\"duration\":1,\"geometry\":\"13.8458,46.6139 13.885,46.639\"}", RoutingResult.class));
        RouteSegment kept = plan.getSegment(0);

        // On success the task returns the same tour object it was given.
        assertSame(tour, new TourRoutingTask().computeRoutes(tour));

        // The kept leg is the same object, so it was not requested again; leg 1 is now filled,
        // giving two legs for three places.
        assertSame(kept, plan.getSegment(0));
        assertNotNull(plan.getSegment(1));
        assertEquals(2, plan.getSegmentCount());
    }

    @Test
    public void aRoutingServerErrorLeavesTheLegUnroutedAndGivesNoTour() {
        Tour tour = tourWithPlaces("A", "B");
        // The server is started and stopped at once, so the routing request fails.
        StubServer.start().stop();

        assertNull(new TourRoutingTask().computeRoutes(tour));
        // The failed leg stays unset rather than empty.
        assertNull(tour.getRouteData().getSegment(0));
    }

    @Test
    public void aRoundToursClosingLegMovesWithTheLastPlace() {
        RoutePlan plan = routedRoundTour();
        RouteSegment closing = plan.getSegment(2);
        plan.removeAddress(1);
        // Removing B joins A–B and B–C into a new unrouted leg 0, while the closing leg C to A
        // moves from key 2 to key 1 unchanged.
        assertEquals(Arrays.asList(0), plan.getUnsetSegmentIndices(true));
        assertSame(closing, plan.getSegment(1));

        plan = routedRoundTour();
        closing = plan.getSegment(2);
        plan.insertAddress(2, place("D"));
        // Inserting D before C leaves B–D and D–C unrouted at keys 1 and 2, and the closing leg
        // moves to key 3.
        assertEquals(Arrays.asList(1, 2), plan.getUnsetSegmentIndices(true));
        assertSame(closing, plan.getSegment(3));
    }

    @Test
    public void aRoundToursClosingLegIsDroppedWhenTheFirstPlaceChanges() {
        RoutePlan plan = routedRoundTour();
        plan.setAddress(0, place("D"));
        // Replacing A breaks both legs that touch it, the first leg and the closing leg, so keys 0
        // and 2 are unset.
        assertEquals(Arrays.asList(0, 2), plan.getUnsetSegmentIndices(true));

        plan = routedRoundTour();
        plan.removeAddress(0);
        // Removing A leaves B and C: the old B–C leg stays, the closing leg that ended at A is
        // gone, and the new closing leg C to B at key 1 is unset.
        assertEquals(Arrays.asList(1), plan.getUnsetSegmentIndices(true));
        assertEquals(1, plan.getSegmentCount());
    }

    /** A round tour A, B, C with its three legs routed, the closing leg C to A at key 2. */
    private static RoutePlan routedRoundTour() {
        RoutePlan plan = new RoutePlan();
        for (String name : new String[] {"A", "B", "C"}) {
            plan.appendAddress(place(name));
        }
        for (int i = 0; i < 3; i++) {
            // Every leg gets the same OK result, which is enough for it to count as routed.
            plan.setSegmentFromResult(i, new Gson().fromJson(
                    "{\"status\":\"OK\",\"length\":1.0,\"duration\":1,\"geometry\":\"13.8458,46.6139 13.885,46.639\"}", RoutingResult.class));
        }
        return plan;
    }

    private static GeoAddress place(String name) {
        // All places share one coordinate, so only their names tell them apart.
        GeoAddress address = GeoAddress.createManual(46.6139, 13.8458);
        address.setName(name);
        return address;
    }

    @Test
    public void waypointsAreMovedAndDeletedByDraggingTheirRow() {
        Tour tour = tourWithPlaces("A", "B", "C");
        Intent intent = new Intent(context, TourPlanningWaypointsActivity.class)
                .putExtra("routing_bundle", RoutingBundle.fromTour(tour));
        TourPlanningWaypointsActivity activity = Robolectric.buildActivity(TourPlanningWaypointsActivity.class, intent)
                .setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.fragment_tourplanning_waylist_listview);
        View trashcan = activity.findViewById(R.id.fragment_tourplanning_waylist_trashcan);
        RoutePlan plan = tour.getRouteData();

        // Dragging A from row 0 onto row 2 gives the order B, C, A; the checks read the tour's own
        // plan.
        drag(list, list.getChildAt(0), list.getChildAt(2), null);
        assertEquals("B", plan.getAddress(0).getName());
        assertEquals("A", plan.getAddress(2).getName());

        // Dropping row 1 (C) on the trash can deletes it, leaving B and A.
        drag(list, list.getChildAt(1), null, trashcan);
        assertEquals(2, plan.getAddressCount());
        assertEquals("A", plan.getAddress(1).getName());

        // A positive answer to dialog 5 leaves the plan with no places.
        activity.onDialogResult(5, com.zendelix.framework.dialogs.DialogResults.ButtonAction.POSITIVE, null);
        assertEquals(0, plan.getAddressCount());
    }

    /** Drags a row by its handle at the right end onto another row or onto the trash can. */
    private static void drag(ListView list, View row, View targetRow, View trashcan) {
        // The press lands 5 px from the list's right edge, 2 px below the row's top.
        int x = list.getWidth() - 5;
        int[] listOnScreen = new int[2];
        list.getLocationOnScreen(listOnScreen);
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, row.getTop() + 2, listOnScreen));
        // Measuring, laying out and idling after the press lets the list's drag state take effect
        // before the release arrives.
        list.getRootView().measure(View.MeasureSpec.makeMeasureSpec(list.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        list.getRootView().layout(0, 0, list.getRootView().getWidth(), list.getRootView().getHeight());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float upX = x;
        float upY;
        if (trashcan != null) {
            int[] can = new int[2];
            trashcan.getLocationOnScreen(can);
            // The trash can's centre is turned from screen coordinates into list coordinates.
            upX = can[0] + trashcan.getWidth() / 2f - listOnScreen[0];
            upY = can[1] + trashcan.getHeight() / 2f - listOnScreen[1];
        } else {
            upY = targetRow.getTop() + 2;
        }
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, upX, upY, listOnScreen));
    }

    /**
     * The event is created at screen coordinates and then shifted back, so its raw position is on
     * screen while its local position is relative to the list.
     */
    private static MotionEvent event(int action, float x, float y, int[] offset) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                x + offset[0], y + offset[1], 0);
        event.offsetLocation(-offset[0], -offset[1]);
        return event;
    }
}
