package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.application.BackgroundWork;
import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.fragments.TourOrPoiListView;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.views.ViewTree;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ListScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // BackgroundWork.await() runs before the stub starts, and stopServer stops the stub after
        // each test.
        BackgroundWork.await();
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    /** Starts the list screen the intent names and waits until its objects are loaded. */
    @SuppressWarnings("unchecked")
    private DetailListTabActivity openList(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so routed links, basket intents
        // and search intents all open the screen they name. That screen must be a
        // DetailListTabActivity, or the cast fails.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        DetailListTabActivity activity = (DetailListTabActivity) Robolectric.buildActivity(type, intent).setup().get();
        // getItems stays null until the load completes, and the idle then runs whatever the load
        // posted to the main looper.
        BackgroundWork.waitFor(() -> activity.getItems() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(DetailListTabActivity activity, String tabKey) {
        // The tab is selected before its fragment's view is looked up.
        activity.selectTab(tabKey);
        RecyclerView list = (RecyclerView) activity.findTabFragment(tabKey).getView().findViewById(R.id.recycler_view);
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at exactly 1080 by 1920 pixels. Only rows that fit that height become children
        // that titles can read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The titles of the rows shown, top to bottom. */
    private static String titles(RecyclerView list) {
        // Joins each shown row's title with a trailing |, so two rows give A|B| and an empty list
        // gives the empty string.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.list_item_title)).getText()).append('|');
        }
        return titles.toString();
    }

    /**
     * Flattens any view tree the way titles joins rows: a TextView gives its text plus |, a
     * ViewGroup gives its children in order, and other views give nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void idListLinkListsTheToursSortedAndOpensTheDetails() throws Exception {
        Intent intent = NavigationRouter.routeIntent(context, "menu://tours/1001,1002?sort=length", null);
        DetailListTabActivity activity = openList(intent);

        // The sort=length query preselects the LENGTH tab, while the ALPHABET tab lists the same
        // two tours in the other order.
        assertEquals("LENGTH", activity.getSelectedTabKey());
        assertEquals("Drauradweg Villach - Rosegg|Rundweg zur Burgruine Landskron|", titles(list(activity, "ALPHABET")));
        RecyclerView byLength = list(activity, "LENGTH");
        assertEquals("Rundweg zur Burgruine Landskron|Drauradweg Villach - Rosegg|", titles(byLength));

        // The first row by length is 1001, and its click starts DetailsTabActivity with that
        // object as the ooi extra.
        byLength.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.<Ooi>getParcelableExtra("ooi").getId());
    }

    @Test
    public void theMapTabShowsTheListedToursAndTheLiveViewOpensThePickedOne() throws Exception {
        // Camera and fine location are granted before the screen starts. The tab strip is then
        // expected to end with the map and live view tabs.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = NavigationRouter.routeIntent(context, "menu://tours/1001,1002,1003", null);
        ActivityController<DetailListTabActivity> controller = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup();
        DetailListTabActivity activity = controller.get();
        BackgroundWork.waitFor(() -> activity.getItems() != null);
        assertTrue(texts(activity.findViewById(R.id.tab_strip)).endsWith("Karte|Live-Ansicht|"));

        activity.selectTab("MAP");
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((MapView) activity.findTabFragment("MAP").getView()).getMap();
        assertEquals(3, map.getMarkers().size());
        // The first marker is expected to be tour 1001, and a click on its info window opens that
        // tour.
        Marker marker = map.getMarkers().get(0);
        map.performInfoWindowClick(marker);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rundweg zur Burgruine Landskron", marker.getTitle());
        assertEquals("1001", details.<Ooi>getParcelableExtra("ooi").getId());

        // The live view tab passes all three listed objects in ar_tourorpois.
        ViewTree.find(activity.findViewById(R.id.tab_strip), "Live-Ansicht").performClick();
        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(AugmentedReality.class.getName(), ar.getComponent().getClassName());
        assertEquals(3, ar.getParcelableArrayListExtra("ar_tourorpois").size());

        // The AR result is delivered while paused, as when returning from another screen. After
        // resume and idle, the picked object 1002 is opened and the MAP tab stays selected.
        controller.pause();
        shadowOf(activity).receiveResult(ar, Activity.RESULT_OK, new Intent().putExtra("objectId", "1002"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1002", shadowOf(activity).getNextStartedActivity().<Ooi>getParcelableExtra("ooi").getId());
        assertEquals("MAP", activity.getSelectedTabKey());
    }

    @Test
    public void toursListHoldsTheStubsToursWithItsFilter() throws Exception {
        DetailListTabActivity activity = openList(NavigationRouter.routeIntent(context, "menu://tours", "Touren"));

        assertEquals("Touren", activity.getTitle().toString());
        assertEquals("Drauradweg Villach - Rosegg|Etappe 1: Villach - Landskron|Etappe 2: Landskron - Villach|"
                + "Etappenweg rund um Villach|Mountainbike Dobratsch|Rundweg zur Burgruine Landskron|", titles(list(activity, "ALPHABET")));
        // The Filter action is expected under the id Menu.FIRST.
        assertEquals("Filter", shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST).getTitle().toString());
    }

    @Test
    public void eventsListHoldsTheCurrentEventAndLeavesThePastOneOut() throws Exception {
        DetailListTabActivity activity = openList(NavigationRouter.routeIntent(context, "menu://events", "Veranstaltungen"));

        // Only the current event appears in the EVENT_DATE tab; the past one is absent.
        assertEquals("Villacher Kirchtag|", titles(list(activity, "EVENT_DATE")));
    }

    @Test
    public void eventsWithoutANextDateSortAfterTheDatedOnes() {
        List<TourOrPoi> events = new ArrayList<>();
        // Ids come from the list size at creation: 0 has no date, 1 has the later timeFrom and 2
        // the earlier one.
        for (String timeFrom : new String[] {null, "2026-08-01T10:00:00", "2026-07-01T10:00:00"}) {
            TourOrPoi event = new TourOrPoi(String.valueOf(events.size()), OoiType.EVENT);
            if (timeFrom != null) {
                NextDate date = new NextDate();
                ReflectionHelpers.setField(date, "timeFrom", timeFrom);
                event.setNextDates(new ArrayList<>(List.of(date)));
            }
            events.add(event);
        }
        // The comparator puts the earlier date first and the undated event last, giving 2|1|0|.
        events.sort(TourOrPoiListView.SortOption.EVENT_DATE.createComparator());
        StringBuilder ids = new StringBuilder();
        for (TourOrPoi event : events) {
            ids.append(event.getId()).append('|');
        }
        assertEquals("2|1|0|", ids.toString());
    }

    @Test
    public void dynamicMenuShowsTheServersEntriesAndOpensTheToursList() throws Exception {
        SubmenuNavigationActivity menu = Robolectric.buildActivity(SubmenuNavigationActivity.class,
                NavigationRouter.routeIntent(context, "menu://dynamicMenu/10", "Entdecken")).setup().get();
        // Idling lets the entries from the server be built before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Entdecken", menu.getSupportActionBar().getTitle());
        View entries = menu.findViewById(R.id.navigation_container);
        assertNotNull(ViewTree.find(entries, "Sehenswertes"));

        View tours = ViewTree.find(entries, "Touren");
        // Climbs from the label to its nearest clickable ancestor, which is the row to click.
        while (!tours.isClickable()) {
            tours = (View) tours.getParent();
        }
        tours.performClick();
        Intent list = shadowOf(menu).getNextStartedActivity();
        assertEquals(DetailListTabActivity.class.getName(), list.getComponent().getClassName());
        // The Touren entry opens the list screen with treeType TOUR.
        assertEquals("TOUR", list.getStringExtra("treeType"));
    }

    @Test
    public void skiResortsListTheResortsAroundTheStartPointWithSnowTabs() throws Exception {
        Intent intent = NavigationRouter.routeIntent(context, "menu://skiresorts", null);
        DetailListTabActivity activity = openList(intent);

        assertEquals("Skigebiete", activity.getTitle().toString());
        // The stub yields one resort here, and the tab strip adds snow depth and last snowfall
        // tabs.
        assertEquals("Skigebiet Gerlitzen|", titles(list(activity, "ALPHABET")));
        assertTrue(texts(activity.findViewById(R.id.tab_strip)).contains("Schneehöhe|Letzter Schneefall|"));
    }

    @Test
    public void basketOverviewOpensTheMemoListWithItsObjects() throws Exception {
        // Only the id and type are set on this object, yet the memo list later shows the church's
        // full title.
        ApiManager.getInstance(context).addToBasket(new TourOrPoi("2001", OoiType.POI), BasketType.MEMOS);
        FavoritesBasketsActivity baskets = Robolectric.buildActivity(FavoritesBasketsActivity.class,
                NavigationRouter.routeIntent(context, "menu://favourites", null)).setup().get();
        RecyclerView rows = (RecyclerView) baskets.findViewById(R.id.recycler_view);
        assertTrue(texts(rows).startsWith("Merkzettel|Meine Touren|Meine Tracks|"));

        // The first basket row is Merkzettel. Its intent carries mode 12 and is then opened as a
        // list through openList.
        rows.getChildAt(0).performClick();
        Intent memos = shadowOf(baskets).getNextStartedActivity();
        assertEquals(12, memos.getIntExtra("ACTIVITY_MODE", 0));
        DetailListTabActivity activity = openList(memos);
        assertEquals("Merkzettel", activity.getTitle().toString());
        assertEquals("Stadtpfarrkirche St. Jakob|", titles(list(activity, "ALPHABET")));
    }

    @Test
    public void textSearchListsTheFoundObjects() throws Exception {
        WWFilterActivity filter = Robolectric.buildActivity(WWFilterActivity.class,
                NavigationRouter.routeIntent(context, "menu://wwFilterTest", null).putExtra("treeType", "POI")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter's text field is the first child of the ww_filter_edittext container.
        EditText field = (EditText) ((ViewGroup) filter.findViewById(R.id.ww_filter_edittext)).getChildAt(0);
        field.setText("Therme");
        // Enter is sent as a down event and an up event, and the assertNull below requires that
        // only one search is started.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        // one Enter, one search
        Intent search = shadowOf(filter).getNextStartedActivity();
        assertNull(shadowOf(filter).getNextStartedActivity());
        // The search intent is opened like any other list and read from its relevance tab.
        assertEquals(DetailListTabActivity.MODE_SEARCH, search.getIntExtra("ACTIVITY_MODE", 0));
        DetailListTabActivity activity = openList(search);
        assertEquals("Warmbad Villach Therme|", titles(list(activity, "SEARCH_RELEVANCE")));
    }

    @Test
    public void regionPickerReturnsTheTappedRegionToTheFilter() throws Exception {
        WWFilterActivity filter = Robolectric.buildActivity(WWFilterActivity.class,
                NavigationRouter.routeIntent(context, "menu://wwFilterTest", null)).setup().get();
        // The Where button starts the region chooser, and its recorded intent is used to build a
        // RegionChooserActivity.
        filter.findViewById(R.id.ww_filter_btn_where).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivity();
        RegionChooserActivity chooser = Robolectric.buildActivity(RegionChooserActivity.class, pick).setup().get();
        ListView regions = (ListView) chooser.findViewById(android.R.id.list);
        BackgroundWork.waitFor(() -> regions.getAdapter().getCount() > 0);
        // Villach's index in the chooser's region list is used as both the position and the id for
        // the item click.
        int villach = chooser.getRegions().indexOf(chooser.getRegions().stream().filter(r -> r.getName().equals("Villach")).findFirst().get());
        regions.performItemClick(null, villach, villach);

        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("300", result.getStringExtra("regionId"));
        // Feeding the chooser's result back to the filter sets the Where button's text to the
        // region's name.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("Villach", ((TextView) filter.findViewById(R.id.ww_filter_btn_where)).getText().toString());
    }
}
