package de.mirorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.tools.CompassActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuRoutingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent route(String uri, Class<?> expectedScreen) {
        Intent intent = NavigationRouter.routeIntent(context, uri, "Titel");
        assertEquals(uri, expectedScreen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuUrisOpenTheScreensTheyName() {
        route("menu://compass", CompassActivity.class);

        Intent list = route("menu://tours?sort=distance", DetailListTabActivity.class);
        assertEquals("TOUR", list.getStringExtra("treeType"));
        assertEquals("distance", list.getStringExtra("startTabKey"));
        assertFalse(list.hasExtra("externalObjectIds"));

        // with source ids the list is filtered by them
        Intent filtered = route("menu://pois/12,13", DetailListTabActivity.class);
        assertEquals("12,13", filtered.getStringExtra("externalObjectIds"));

        Ooi ooi = route("menu://hut/4711", DetailsTabActivity.class).getParcelableExtra("ooi");
        assertEquals("4711", ooi.getId());
        assertEquals(OoiType.HUT, ooi.getType());

        Intent web = route("https-nonavigation://www.villach.example/wandern", WebViewActivity.class);
        assertEquals("https://www.villach.example/wandern", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("hideNavigationBar", false));

        Intent external = NavigationRouter.routeIntent(context, "https-external://www.villach.example", null);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.villach.example", external.getDataString());

        assertTrue(NavigationRouter.canHandle("menu://conditions"));
        assertFalse(NavigationRouter.canHandle("menu://unbekannt"));
        assertNull(NavigationRouter.routeIntent(context, "menu://unbekannt", "Titel"));
    }

    @Test
    public void moreMenuListsItsItemsAndRoutesATappedOne() {
        Intent intent = route("menu://impressum", SubmenuNavigationActivity.class);
        SubmenuNavigationActivity activity = Robolectric.buildActivity(SubmenuNavigationActivity.class, intent).setup().get();

        assertEquals("Titel", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.navigation_list);
        assertEquals("Impressum", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Datenschutz", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_version_info).getVisibility());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://impressum.html", next.getStringExtra("url"));
    }

    @Test
    public void launcherStartShowsTheMainMenuWithoutUpArrow() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ListView list = (ListView) activity.findViewById(R.id.navigation_list);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
