package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.application.BackgroundWork;
import de.mirorix.fragments.AvalancheReportListFragment;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.SaveOfflineActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class DetailScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: BackgroundWork.await() is called first and the stub server is started
     * after it, so every test begins with the stub running; stopServer stops it after each test.
     */
    @Before
    public void startServer() throws Exception {
        BackgroundWork.await();
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    /**
     * Builds the activity for the routed link, with setup taking it through create, start and
     * resume. It then blocks until the given progress view is no longer visible, which covers both
     * a loaded screen and the error state.
     */
    private <T extends Activity> T open(Class<T> type, String uri, int progressId) throws Exception {
        T activity = Robolectric.buildActivity(type, NavigationRouter.routeIntent(context, uri, null)).setup().get();
        BackgroundWork.waitFor(() -> activity.findViewById(progressId).getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Flattens a view tree depth first. A TextView, including a Button since Button extends
     * TextView, contributes its text plus a newline and is not descended into. A ViewGroup
     * concatenates its children in order, and any other view adds nothing. An empty TextView still
     * yields a bare newline, which is why the avalanche list shows Karawanken followed by an empty
     * line.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void tourLinkShowsTheTourDetailsFromTheServer() throws Exception {
        DetailsTabActivity activity = open(DetailsTabActivity.class, "menu://tour/1001", R.id.details_progress);

        assertEquals("Rundweg zur Burgruine Landskron", activity.getSupportActionBar().getTitle());
        assertEquals("1001", activity.getItem().getId());
        // The tab strip flattens to the four tab labels in order, so a tour is expected to get an
        // elevation profile tab.
        assertEquals("Details\nKarte\nHöhenprofil\nOffline\n", texts(activity.findViewById(R.id.tab_strip)));
        // The details tab's first child is the WebView, and its HTML is read from what the shadow
        // recorded for loadDataWithBaseURL rather than from a rendered page.
        WebView webView = (WebView) ((ViewGroup) activity.findTabFragment("DETAILS").getView()).getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Rundweg zur Burgruine Landskron"));
        assertTrue(html, html.contains("Vom Hauptplatz über die Drau"));

        // the map tab shows the tour's marker and line
        activity.selectTab("MAP");
        // Idling lets the posted map setup run before the markers and polylines are read.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((MapView) activity.findTabFragment("MAP").getView()).getMap();
        assertEquals("Rundweg zur Burgruine Landskron", map.getMarkers().get(0).getTitle());
        // The tour line must have more than two points, not just a start-to-end segment.
        assertTrue(map.getPolylines().get(0).getPoints().size() > 2);

        // "Offline speichern" on the offline tab asks, then starts saving the tour
        activity.selectTab("OFFLINE");
        ViewGroup offline = (ViewGroup) activity.findTabFragment("OFFLINE").getView();
        // The save button is taken as the last child of the offline tab's root view.
        Button save = (Button) offline.getChildAt(offline.getChildCount() - 1);
        assertEquals("Offline speichern", save.getText().toString());
        save.performClick();
        // Idling shows the confirmation dialog, and the second child of its button bar is clicked.
        // A further idle lets the resulting start of SaveOfflineActivity be recorded by the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.zendelix.framework.R.id.dialog_button_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent saving = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveOfflineActivity.class.getName(), saving.getComponent().getClassName());
    }

    @Test
    public void aPoiGetsNoElevationProfileAndWithoutPositionOnlyItsDetails() {
        // The POI is fetched through ApiManager directly and the activity is built without a
        // routed intent, because only the static getTabs is under test.
        DetailedTourOrPoi church = ApiManager.getInstance(context).getDetailedTourOrPoi("2001");
        DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class).setup().get();
        assertEquals("[DETAILS, MAP, OFFLINE]", DetailsTabActivity.getTabs(activity, church).toString());
        // With both coordinates set to 0, getTabs treats the POI as having no position: the map
        // and offline tabs drop out and only DETAILS is left.
        church.setLatitude(0);
        church.setLongitude(0);
        assertEquals("[DETAILS]", DetailsTabActivity.getTabs(activity, church).toString());
    }

    @Test
    public void unknownObjectShowsTheLoadError() throws Exception {
        // The stub has no object for 4711, so open() returns once the progress view hides in the
        // error state.
        DetailsTabActivity activity = open(DetailsTabActivity.class, "menu://poi/4711", R.id.details_progress);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_error).getVisibility());
        assertEquals(null, activity.getItem());
    }

    @Test
    public void weatherFavouritesShowTheForecastOfEachFavouritePlace() throws Exception {
        ApiManager api = ApiManager.getInstance(context);
        DetailedTourOrPoi church = api.getDetailedTourOrPoi("2001");
        // The church is put into the MEMOS basket before the screen opens, since the favourites
        // weather list is expected to show the places held there.
        api.addToBasket(church, BasketType.MEMOS);

        WeatherFavoritesActivity activity = open(WeatherFavoritesActivity.class, "menu://weatherFavourites", R.id.weather_progress);

        // Only the place name is pinned to the start; the forecast parts are checked with
        // contains, so their order and any extra lines do not matter.
        String shown = texts(activity.findViewById(R.id.weather_list));
        assertTrue(shown, shown.startsWith("Stadtpfarrkirche St. Jakob\n"));
        assertTrue(shown, shown.contains("-4 bis 3 °C"));
        assertTrue(shown, shown.contains("Vormittag: sonnig, -1 °C"));
        assertTrue(shown, shown.contains("Schneefallgrenze 600 m"));
    }

    @Test
    public void weatherOfARegionShowsItsForecast() throws Exception {
        // Here the link names region 302 directly instead of a favourite, and the list is expected
        // to start with that region's name.
        WeatherFavoritesActivity activity = open(WeatherFavoritesActivity.class, "menu://weather/302", R.id.weather_progress);

        String shown = texts(activity.findViewById(R.id.weather_list));
        assertTrue(shown, shown.startsWith("Dobratsch\n"));
        assertTrue(shown, shown.contains("-11 bis -5 °C"));
    }

    @Test
    public void avalancheReportListsRegionsByNameAndOpensAReport() throws Exception {
        // This screen has no single progress view for open() to wait on. Readiness is instead the
        // first row appearing in the ALPHABET tab's RecyclerView.
        AvalancheReportActivity activity = Robolectric.buildActivity(AvalancheReportActivity.class,
                NavigationRouter.routeIntent(context, "menu://avalancheReportList", null)).setup().get();
        RecyclerView list = ((AvalancheReportListFragment) activity.findTabFragment("ALPHABET")).getRecyclerView();
        BackgroundWork.waitFor(() -> list.getChildCount() > 0);
        assertEquals("Lawinenlagebericht", activity.getSupportActionBar().getTitle());
        // Each row flattens to its name and its danger level. Karawanken's level line is empty,
        // which gives the double newline, and that row is the one without a valid report.
        assertEquals("Gerlitzen\nGefahrenstufe 2\nKarawanken\n\nVillacher Alpe\nGefahrenstufe 3\n", texts(list));

        // Tapping the reportless row only shows a toast.
        list.getChildAt(1).performClick();
        assertEquals("Für diese Region liegt kein gültiger Bericht vor.", ShadowToast.getTextOfLatestToast());

        list.getChildAt(2).performClick();
        // Robolectric only records the started intent, so the report screen is built from it by
        // hand and waited on through its own progress view.
        Intent report = shadowOf(activity).getNextStartedActivity();
        FragmentDisplayActivity detail = Robolectric.buildActivity(FragmentDisplayActivity.class, report).setup().get();
        View progress = detail.findViewById(R.id.avalanche_report_progress);
        BackgroundWork.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        String shown = ((TextView) detail.findViewById(R.id.avalanche_report_text)).getText().toString();
        assertTrue(shown, shown.startsWith("Villacher Alpe\nGefahrenstufe 3\nTriebschnee oberhalb 1800 m"));
    }
}
