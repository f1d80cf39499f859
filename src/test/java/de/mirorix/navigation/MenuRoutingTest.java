/*
 * Checks how menu URIs become intents and how a flat list of menu entries becomes a navigation
 * tree, all under Robolectric's application context. Each URI goes through
 * NavigationRouter.routeIntent, and the test reads the target screen and extras off the result.
 * The second test builds a tree with buildNavigationItem and checks how a submenu holding only
 * another submenu is merged.
 */
package de.mirorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.tools.CompassActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuRoutingTest {

    /**
     * Robolectric's application stands in for a real context, so intents can be built without a
     * device.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Routes one URI and fails unless the intent targets the given screen class; the URI is the
     * failure message, so a broken case names itself. Every call here passes the title "Titel",
     * and the intent is returned so its extras can be checked.
     */
    private Intent route(String uri, Class<?> expectedScreen) {
        Intent intent = NavigationRouter.routeIntent(context, uri, "Titel");
        assertEquals(uri, expectedScreen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuUrisOpenTheScreensTheyName() {
        route("menu://compass", CompassActivity.class);

        // The host "tours" sets the tree type to TOUR, and the query value sort=distance becomes
        // the start tab key. With no id path there is no externalObjectIds extra at all, not even
        // an empty one.
        Intent list = route("menu://tours?sort=distance", DetailListTabActivity.class);
        assertEquals("TOUR", list.getStringExtra("treeType"));
        assertEquals("distance", list.getStringExtra("startTabKey"));
        assertFalse(list.hasExtra("externalObjectIds"));

        // with source ids the list is filtered by them
        Intent filtered = route("menu://pois/12,13", DetailListTabActivity.class);
        assertEquals("12,13", filtered.getStringExtra("externalObjectIds"));

        // A type host with an id path opens the detail screen with an Ooi extra; here "hut" and
        // 4711 give id "4711" and type HUT.
        Ooi ooi = route("menu://hut/4711", DetailsTabActivity.class).getParcelableExtra("ooi");
        assertEquals("4711", ooi.getId());
        assertEquals(OoiType.HUT, ooi.getType());

        // The "-nonavigation" suffix is stripped from the scheme, so the web view gets a plain
        // https URL plus a flag that hides the navigation bar.
        Intent web = route("https-nonavigation://www.villach.example/wandern", WebViewActivity.class);
        assertEquals("https://www.villach.example/wandern", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("hideNavigationBar", false));

        // An "https-external" URI leaves the app: a plain ACTION_VIEW with the https address as
        // data, and a null title is accepted.
        Intent external = NavigationRouter.routeIntent(context, "https-external://www.villach.example", null);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.villach.example", external.getDataString());

        // canHandle tells known hosts from unknown ones, and routeIntent returns null for an
        // unknown host rather than throwing.
        assertTrue(NavigationRouter.canHandle("menu://conditions"));
        assertFalse(NavigationRouter.canHandle("menu://unbekannt"));
        assertNull(NavigationRouter.routeIntent(context, "menu://unbekannt", "Titel"));
    }

    @Test
    public void aSubmenuWhoseOnlyEntryIsASubmenuTakesOverItsEntries() {
        // Entries come as triples of title, URI and a third value that is null here. "Werkzeuge"
        // opens submenu 1, whose only entry is submenu 2 with the two tool entries.
        NavigationItem root = NavigationRouter.buildNavigationItem(context, new String[] {
                "Werkzeuge", "submenu://1", null,
                "Orientierung", "submenu://2", null,
                "Kompass", "menu://compass", null,
                "Bedingungen", "menu://conditions", null});

        // After the merge the first child keeps the outer title "Werkzeuge" but takes the inner
        // submenu's URI, id 2 and its two children, so the extra menu level disappears.
        NavigationItem tools = root.getChild(0);
        assertEquals("Werkzeuge", tools.getTitle());
        assertEquals("submenu://2", tools.getUri());
        assertEquals(2, tools.getSubmenuId());
        assertEquals(2, tools.getChildCount());
        assertEquals("Kompass", tools.getChild(0).getTitle());
    }
}
