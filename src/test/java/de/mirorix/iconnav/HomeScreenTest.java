/*
 * Drives the app's home navigation in its icon-page, grid and list layouts. It launches
 * MainActivity with a NavigationMode forced through the static instance field, taps entries by
 * their shown title, and checks the intents Robolectric records instead of starting screens.
 * Submenus are opened by building SubmenuNavigationActivity from such a recorded intent. Other
 * tests build the grid, list, editable list and pager adapters directly to check view recycling,
 * edit and delete callbacks, and page arithmetic.
 */
package de.mirorix.iconnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.NavigationMode;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.ContentCollectorActivity;
import de.mirorix.views.ViewTree;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetMode() {
        // Clearing the static field makes the next test start from no mode instead of the last
        // forced one.
        ReflectionHelpers.setStaticField(NavigationMode.class, "instance", null);
    }

    private MainActivity launch(NavigationMode mode) {
        // The mode must be in place before the activity is built, since setup runs the activity's
        // creation with it.
        ReflectionHelpers.setStaticField(NavigationMode.class, "instance", mode);
        // A launcher intent, as the home screen gets it from the system.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the test looks at
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the cell of the shown entry and returns the screen it starts. */
    private static Intent tap(Activity activity, String title) {
        // ViewTree.find returns the view showing the title. When that view is not clickable
        // itself, the loop climbs to the nearest clickable ancestor, the cell that reacts to taps.
        View v = ViewTree.find(activity.findViewById(R.id.navigation_container), title);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is checked against
        // only the screen it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsIconPagesAndOpensSubmenusAndScreens() {
        MainActivity activity = launch(NavigationMode.ICONGRID);
        // The top-level screen shows no up arrow: the DISPLAY_HOME_AS_UP bit of the action bar
        // options is off.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The title's parent is the grid cell, which also holds the icon.
        View cell = (View) ViewTree.find(activity.findViewById(R.id.navigation_container), "Werkzeuge").getParent();
        assertNotNull(((ImageView) cell.findViewById(R.id.gridItemImageView)).getDrawable());

        Intent submenu = tap(activity, "Werkzeuge");
        assertEquals(SubmenuNavigationActivity.class.getName(), submenu.getComponent().getClassName());
        // The submenu intent carries its whole NavigationItem under "navigationMenu", and that
        // item's title becomes the submenu's action bar title.
        assertEquals("Werkzeuge", submenu.<NavigationItem>getParcelableExtra("navigationMenu").getTitle());
        assertEquals(GMapActivity.class.getName(), tap(activity, "Karte").getComponent().getClassName());

        // Builds the submenu from the recorded intent, as the system would have done after the
        // tap.
        SubmenuNavigationActivity tools = Robolectric.buildActivity(SubmenuNavigationActivity.class, submenu).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Werkzeuge", tools.getSupportActionBar().getTitle());
        // the tenth tool is alone in its row and sits in the middle of three cells
        LinearLayout row = (LinearLayout) ViewTree.find(tools.findViewById(R.id.navigation_container), "Feedback").getParent().getParent();
        // Ten tools in rows of three leave one for the fourth row. The side cells are INVISIBLE,
        // not GONE, so they keep their width and hold the middle cell in place.
        assertEquals(View.INVISIBLE, row.getChildAt(0).getVisibility());
        assertEquals("Feedback", ((TextView) row.getChildAt(1).findViewById(R.id.gridItemTextView)).getText().toString());
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
        assertEquals(CompassActivity.class.getName(), tap(tools, "Kompass").getComponent().getClassName());
    }

    @Test
    public void listsSearchOfflineMapsWeatherAndToolsOpenFromTheLauncher() {
        MainActivity activity = launch(NavigationMode.ICONGRID);
        Intent tours = tap(activity, "Touren");
        assertEquals(DetailListTabActivity.class.getName(), tours.getComponent().getClassName());
        // List entries open DetailListTabActivity, which is told by treeType what to list and by
        // headerText what title to show.
        assertEquals("TOUR", tours.getStringExtra("treeType"));
        assertEquals("Touren", tours.getStringExtra("headerText"));
        assertEquals("EVENT", tap(activity, "Veranstaltungen").getStringExtra("treeType"));
        assertEquals(WWFilterActivity.class.getName(), tap(activity, "Suche").getComponent().getClassName());
        assertEquals("map", tap(activity, "Offline-Karten").getStringExtra("type"));
        // Entries pass their own data on as extras, here a download type and a region id.
        assertEquals("302", tap(activity, "Wetter Dobratsch").getStringExtra("regionId"));

        SubmenuNavigationActivity tools = Robolectric.buildActivity(SubmenuNavigationActivity.class, tap(activity, "Werkzeuge")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = tap(tools, "Feedback");
        // Feedback starts a send intent instead of a screen of the app, with recipient and device
        // details filled in.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@villach.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Geräteinformationen:\nApp:\nVillach"));
        assertEquals("file-newcontroller://geogame_intro.html", tap(tools, "Quiztouren-Hinweise").getStringExtra("url"));
        Intent collector = tap(tools, "Villach-Sammler");
        assertEquals(ContentCollectorActivity.class.getName(), collector.getComponent().getClassName());
        // The collector screen gets its goals as an integer list, here 1 and 3.
        assertEquals(Arrays.asList(1, 3), collector.getIntegerArrayListExtra("collector_goals"));
    }

    @Test
    public void moreMenuShowsVersionInfoAndHandsOnTheFilterExtras() {
        // Extras put on the routed intent, here source_ids, are expected to reach the page opened
        // from this menu.
        Intent intent = NavigationRouter.routeIntent(context, "menu://impressum", "Titel").putExtra("source_ids", new String[] {"12"});
        SubmenuNavigationActivity activity = Robolectric.buildActivity(SubmenuNavigationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Titel", activity.getSupportActionBar().getTitle());
        // This menu shows the version info view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_version_info).getVisibility());
        assertNotNull(ViewTree.find(activity.findViewById(R.id.navigation_container), "Datenschutz"));
        Intent page = tap(activity, "Impressum");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Impressum opens a local HTML page in WebViewActivity, and the source_ids from the menu's
        // intent come along.
        assertEquals("file://impressum.html", page.getStringExtra("url"));
        assertEquals("12", page.getStringArrayExtra("source_ids")[0]);
    }

    @Test
    public void adacModeShowsTheEntriesInAGrid() {
        MainActivity activity = launch(NavigationMode.ICONGRIDADAC);
        // In this mode the navigation container holds a GridView as its first child.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.navigation_container)).getChildAt(0);
        // A null convertView makes the adapter build a fresh cell for position 0.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Werkzeuge", ((TextView) first.findViewById(R.id.gridItemTextView)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.gridItemImageView)).getDrawable());

        // performItemClick with position 0 goes through the grid's item click handling, as a tap
        // would.
        grid.performItemClick(first, 0, 0);
        assertEquals(SubmenuNavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(GMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledCellOrRowOfAnEntryWithoutTitleShowsNoTitle() {
        // The second entry has no title, so the test can check what a reused view does with a null
        // title.
        List<NavigationItem> items = Arrays.asList(new NavigationItem("Kompass", "menu://compass"), new NavigationItem(null, "menu://compass"));
        GridView parent = new GridView(context);
        NavigationIconGridAdapter cells = new NavigationIconGridAdapter(context, items);
        // The cell built for "Kompass" is passed back as convertView for the untitled entry, and
        // its old text must be cleared to empty.
        View cell = cells.getView(1, cells.getView(0, null, parent), parent);
        assertEquals("", ((TextView) cell.findViewById(R.id.gridItemTextView)).getText().toString());

        NavigationListAdapter rows = new NavigationListAdapter(context, items);
        View row = rows.getView(1, rows.getView(0, null, parent), parent);
        // A reused list row hides its title view with GONE for an untitled entry.
        assertEquals(View.GONE, row.findViewById(R.id.adac_selection_view_textview_selection).getVisibility());
    }

    @Test
    public void listModeShowsTheEntriesAsRowsWithTheirIcons() {
        MainActivity activity = launch(NavigationMode.LIST);
        // List mode shows the entries in a RecyclerView, one row per entry.
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.navigation_list_item_title);
        assertEquals("Werkzeuge", first.getText().toString());
        // Index 0 of getCompoundDrawables is the drawable left of the text, where the row shows
        // its icon.
        assertNotNull(first.getCompoundDrawables()[0]);

        rows.getChildAt(0).performClick();
        assertEquals(SubmenuNavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(1).performClick();
        assertEquals(GMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editableListReportsEditAndDeleteOfTheRowsEntry() {
        final List<String> actions = new ArrayList<>();
        // The listener only records which action was reported for which title, so the order of
        // callbacks can be checked at the end.
        NavigationEditableListAdapter adapter = new NavigationEditableListAdapter(context, true, new NavigationItemActionListener() {
            @Override
            public void onEdit(NavigationItem item) {
                actions.add("edit " + item.getTitle());
            }

            @Override
            public void onDelete(NavigationItem item) {
                actions.add("delete " + item.getTitle());
            }
        });
        adapter.setItems(Arrays.asList(new NavigationItem("Merkzettel", "menu://favourites/merkzettel"),
                new NavigationItem("Hütten", "menu://favourites/4711")));
        FrameLayout parent = new FrameLayout(context);
        // Without a RecyclerView, the test creates, attaches and binds one holder per position by
        // hand, then taps both buttons of that row.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            parent.addView(holder.itemView);
            adapter.onBindViewHolder((de.mirorix.adapter.BaseViewHolder<NavigationItem>) holder, i);
            holder.itemView.findViewById(R.id.navigation_list_item_edit).performClick();
            holder.itemView.findViewById(R.id.navigation_list_item_delete).performClick();
            // only a basket of the user's own can be edited
            assertEquals(i == 1, adapter.isItemEditable(adapter.getItems().get(i)));
        }
        // Edit and delete are reported for both rows, whether or not the entry is editable.
        assertEquals(Arrays.asList("edit Merkzettel", "delete Merkzettel", "edit Hütten", "delete Hütten"), actions);
    }

    private static Bundle page(NavigationPagerAdapter adapter, int page) {
        // getItem returns the fragment for a page. Its arguments hold that page's row count,
        // column count, icon size and entries.
        return adapter.getItem(page).getArguments();
    }

    @Test
    public void pagerFillsPagesRowByRowWithThreeColumnsUprightAndFiveLying() {
        List<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            items.add(new NavigationItem("Eintrag " + i, "menu://compass"));
        }
        // 320 px wide: icons of 86 px, rows of 96 px; two rows of three fit into 200 px
        NavigationPagerAdapter upright = new NavigationPagerAdapter(null, 200, items, false);
        // Two 96 px rows take 192 of the 200 px, while a third would need 288. So a page holds six
        // entries, and seven entries fill two pages.
        assertEquals(2, upright.getCount());
        assertEquals(2, page(upright, 0).getInt("bundle_rowcount"));
        assertEquals(3, page(upright, 0).getInt("bundle_columncount"));
        assertEquals(6, page(upright, 0).getParcelableArrayList("bundle_elements").size());
        // Page 1 starts with the seventh entry, "Eintrag 6".
        assertEquals("Eintrag 6", ((NavigationItem) page(upright, 1).getParcelableArrayList("bundle_elements").get(0)).getTitle());
        // without a measured height a page holds one row
        assertEquals(3, new NavigationPagerAdapter(null, 0, items, false).getCount());

        // Switches the Robolectric configuration to landscape for the rest of this test, so the
        // next adapters lay out for the wider screen.
        RuntimeEnvironment.setQualifiers("+land");
        // 470 px wide: five icons of 78 px a row, rows of 88 px
        NavigationPagerAdapter lying = new NavigationPagerAdapter(null, 200, items, true);
        // Two 88 px rows fit into 200 px, giving ten entries a page, so seven fit on one page.
        assertEquals(1, lying.getCount());
        assertEquals(5, page(lying, 0).getInt("bundle_columncount"));
        assertEquals(78, page(lying, 0).getInt("bundle_iconsize"));
        items.addAll(items.subList(0, 4));
        // Adding four entries makes eleven, one more than a page holds, so a second page is
        // needed.
        assertEquals(2, new NavigationPagerAdapter(null, 200, items, true).getCount());
    }
}
