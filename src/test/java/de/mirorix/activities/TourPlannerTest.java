/*
 * Tests the tour planner against the stub server: the planning tab screen, the waypoint picker it
 * launches, and the way options screen. Credentials are cleared before and after each test, and
 * sync is stopped afterwards, so login state and background sync do not carry from one test into
 * the next. pick starts the picker on its own with a tour id and list position, as the planner
 * would, and reports whether it returned a place. dialogText flattens a dialog's visible text so
 * tests can check it with contains.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppSettings;
import de.mirorix.community.ApiEndpoints;
import de.mirorix.sync.BasketRepository;
import de.mirorix.sync.SyncManager;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.WayOptions;
import de.mirorix.navigation.TourPlannerHandler;
import de.mirorix.objects.BasketType;
import de.mirorix.routing.RouteType;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TourPlannerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        // Starts every test logged out, so only the test that logs in has credentials.
        AppSettings.getInstance().clearCredentials();
    }

    @After
    public void tearDown() {
        // Sync is stopped before the credentials are cleared, so it cannot run with a half-reset
        // login.
        SyncManager.stop();
        AppSettings.getInstance().clearCredentials();
    }

    /**
     * Building the intent through TourPlannerHandler attaches the "tour" extra that tests read
     * back through getIntent.
     */
    private TourPlanningTabActivity openPlanner() {
        Intent intent = new TourPlannerHandler().buildIntent(context, "Tour planen", "menu://tourPlanner");
        return Robolectric.buildActivity(TourPlanningTabActivity.class, intent).setup().get();
    }

    /** Picks a place in the waypoint picker as the planner starts it; false when nothing was chosen. */
    private boolean pick(String tourId, int position, String text) throws Exception {
        Intent intent = new Intent(context, TourPlanningSubActivity.class)
                .putExtra("tour_id", tourId).putExtra("ROUTING_LIST_POSITION", position);
        final TourPlanningSubActivity picker = Robolectric.buildActivity(TourPlanningSubActivity.class, intent).setup().get();
        EditText edit = (EditText) picker.findViewById(R.id.location_selection_location_edit);
        edit.setText(text);
        // Pressing Enter starts the search for the typed text.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waits until the picker either finishes with a place or shows a toast reporting that the
        // search failed.
        BackgroundWork.waitFor(() -> picker.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // Finishing alone is not enough; a pick counts only when the result code is RESULT_OK.
        return picker.isFinishing() && shadowOf(picker).getResultCode() == Activity.RESULT_OK;
    }

    /**
     * Joins the text of every TextView in the dialog window, each followed by '|'; a title "A" and
     * a button "OK" give "A|OK|".
     */
    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the views depth-first in child order; buttons and edit fields are TextView subclasses,
     * so their text is collected too.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void aTourPlannedByPlaceNamesAndCoordinatesIsRoutedSavedToTheUsersRoutesAndOpensAgain() throws Exception {
        ApiEndpoints endpoints = new ApiEndpoints(context);
        // Logs in by posting to the login endpoint and stores the data field of the response as
        // the credentials.
        AppSettings.getInstance().saveCredentials("anna@example.org", endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(),
                new org.json.JSONObject().put("username", "anna@example.org").put("password", "geheim123"))).getData());
        SyncManager.start();
        // Sync must finish before the planner opens, so the baskets are already loaded when the
        // route is saved.
        BackgroundWork.waitFor(() -> !SyncManager.isSyncing());
        TourPlanningTabActivity planner = openPlanner();
        // The picker calls below use this tour's id, so their waypoints land in the same route
        // plan the planner shows.
        Tour tour = planner.getIntent().getParcelableExtra("tour");
        assertTrue(pick(tour.getTourId(), 0, "Hauptplatz"));
        assertTrue(pick(tour.getTourId(), 1, "Annenheim"));
        // The third waypoint is given as raw coordinates instead of a place name.
        assertTrue(pick(tour.getTourId(), 2, "46.6530, 13.9000"));
        // Delivers the picker result with request code 53 directly, since the picks above ran in
        // separate activities.
        planner.onActivityResult(53, Activity.RESULT_OK, null);
        ((EditText) planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).setText("Burgenrunde");

        shadowOf(planner).clickMenuItem(R.id.save_menu_item);
        BackgroundWork.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_),
                ShadowToast.getTextOfLatestToast());
        // The tour id must now be in the local set for the MYROUTES basket.
        assertTrue(ApiFactory.create(context).getSet(BasketType.MYROUTES.getId()).contains(tour.getTourId()));
        // Once the route has been calculated, the waypoint summary shows a distance ending in "
        // km".
        assertTrue(((TextView) planner.findViewById(R.id.fragment_tourplanning_main_open_waypoints)).getText().toString().endsWith(" km"));
        final BasketRepository server = new BasketRepository(context);
        // Polls the stub server's baskets until the MYROUTES basket holds the tour, proving the
        // save was uploaded and not only stored locally.
        BackgroundWork.waitFor(() -> {
            for (de.mirorix.objects.WebBasket basket : server.loadBaskets()) {
                if (BasketType.MYROUTES.getId().equals(basket.getTitle()) && basket.getContentIds().contains(tour.getTourId())) {
                    return true;
                }
            }
            return false;
        });
        planner.finish();
        // Releasing the plan held for this id makes the reload below read the saved data.
        RoutePlanFactory.release(tour.getTourId());
        Tour saved = new TourPlannerHandler().createTourIntent(context, tour.getTourId()).getParcelableExtra("tour");
        assertEquals("Burgenrunde", saved.getTitle());
        RoutePlan plan = saved.getRouteData();
        // Three waypoints give two segments, and the second address carries the full name the
        // search resolved it to.
        assertEquals(3, plan.getAddressCount());
        assertEquals("Annenheim, 9520 Treffen am Ossiacher See", plan.getAddress(1).getName());
        assertEquals(2, plan.getSegmentCount());
    }

    @Test
    public void savingAsksForATitleThenForAWaypoint() throws Exception {
        TourPlanningTabActivity planner = openPlanner();
        shadowOf(planner).clickMenuItem(R.id.save_menu_item);
        // Saving with an empty title stops at a dialog asking for one.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(context.getString(R.string.Bitte_einen_Titel_vergeben_)));

        ((EditText) planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).setText("Ohne Weg");
        shadowOf(planner).clickMenuItem(R.id.save_menu_item);
        // With a title but no waypoints, the next save asks for a waypoint; this dialog can appear
        // later, so the test waits for it.
        BackgroundWork.waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(context.getString(R.string.Neuen_Wegpunkt_erstellen_)));
    }

    @Test
    public void aTitleTypedBeforeARotationIsStillAskedToBeSavedOnBack() {
        Intent intent = new TourPlannerHandler().buildIntent(context, "Tour planen", "menu://tourPlanner");
        ActivityController<TourPlanningTabActivity> controller = Robolectric.buildActivity(TourPlanningTabActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.fragment_tourplanning_main_title_edit)).setText("Zum See");

        // recreate destroys the activity and restores it from its saved state, so the typed title
        // has to survive that round trip.
        TourPlanningTabActivity planner = controller.recreate().get();
        planner.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Back must not close the screen while an unsaved title exists; it shows the save-changes
        // dialog instead.
        assertFalse(planner.isFinishing());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(context.getString(R.string.Aenderungen_speichern_)));
    }

    @Test
    public void aPlaceWithoutMatchIsReported() throws Exception {
        // An unmatched name leaves the picker without a RESULT_OK result, shows the failure toast
        // and adds no address to the plan for that id.
        assertFalse(pick("1700000000001", 0, "Xyzzy"));
        assertEquals(context.getString(R.string.Die_Suche_war_leider_erfolglos), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RoutePlanFactory.loadRoutePlan("1700000000001").getAddressCount());
    }

    @Test
    public void aWayOptionEndsTheScreenWithTheChangedOptionsOnly() {
        WayOptions options = openPlanner().getIntent().<Tour>getParcelableExtra("tour").getWayOptions();
        // The options travel nested in a Bundle under "wayoptions", the same shape the screen
        // returns.
        Bundle bundle = new Bundle();
        bundle.putParcelable("wayoptions", options);
        TourPlanningWayOptionsActivity screen = Robolectric.buildActivity(TourPlanningWayOptionsActivity.class,
                new Intent(context, TourPlanningWayOptionsActivity.class).putExtra("wayoptions", bundle)).setup().get();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tourplanning_options_shortway_button).performClick();

        // One click on an option closes the screen at once, with no separate confirm step.
        assertTrue(screen.isFinishing());
        WayOptions result = shadowOf(screen).getResultIntent().getBundleExtra("wayoptions").getParcelable("wayoptions");
        assertNotNull(result);
        assertEquals(RouteType.ShortWay, result.getWayType());
    }
}
