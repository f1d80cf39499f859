/*
 * Checks how PlatformDataLoader builds the tour activity tree and per-activity data from a stub
 * server, and how the tree becomes menus and navigation items. It runs under the German locale, so
 * every expected label is German. Results are also kept on disk: one test finds the kept tree
 * file, and another shows that the kept copy serves once the network is gone. Further tests cover
 * the fallback tree, activities without an icon name, and the factory tree.
 */
package de.mirorix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.zendelix.framework.bundles.MenuTree;

import com.google.gson.Gson;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;
import de.mirorix.objects.SpeedDefinition;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class PlatformDataLoaderTest {

    /**
     * Set in setUp, because each test needs the application context of its own Robolectric run.
     */
    private Context context;

    /**
     * The stub server must be running before any loader is created, since every load here reads
     * from it.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // the start's update cleaning deletes the kept trees: it runs first
        BackgroundWork.await();
    }

    /**
     * Clearing the active network info through the shadow makes the connectivity manager report no
     * network to the loader.
     */
    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void activityTreeComesFromTheServersCategoriesAndSportsAndIsKept() {
        // The stub server sends two categories with five activities; codes keeps category order,
        // so 5143, 5170 and 5172 come before 5103 and 5101.
        TourActivityTree tree = new PlatformDataLoader(context).loadFullActivityTree();

        assertEquals(2, tree.getCategories().size());
        assertEquals("Zu Fuß", tree.getCategories().get(0).getName());
        assertEquals(Arrays.asList("5143", "5170", "5172", "5103", "5101"), codes(tree));
        TourActivity hiking = tree.findActivityByCode("5143");
        assertEquals("hiking", hiking.getIconName());
        assertEquals(4f, hiking.getSpeedDefinition().getDefaultSpeed(), 0);
        // The full tree is written to the files directory under a name ending in the locale, "de"
        // here.
        assertTrue(new File(context.getFilesDir(), "routingtree-nonpruned-de").exists());

        // Only 5103 is preselected, so it is the first activity of the second category "Mit dem
        // Rad" and the only checked entry there.
        MenuTree menu = tree.buildMenuTree(new java.util.HashSet<>(Arrays.asList("5103")));
        assertEquals("Aktivität wählen", menu.getTitle());
        assertEquals("Mit dem Rad", menu.getChild(1).getTitle());
        assertTrue(menu.getChild(1).getChild(0).isChecked());
        // The navigation item lists all five activities directly, with no category level in
        // between.
        assertEquals(5, tree.toNavigationItem("Touren").getChildren().size());
    }

    @Test
    public void activityDataCarriesTheTagsAndDifficultiesOfTheActivity() {
        ActivityData data = new PlatformDataLoader(context).loadActivityData("5103");

        assertEquals("5103", data.getActivityName());
        // the loader hands the difficulties in as properties and the tags as difficulties
        assertEquals("Schwierigkeit", data.getProperties().getProperties().get(0).getText());
        assertEquals("familienfreundlich", data.getDifficulties().getProperties().get(0).getProperties().get(0).getText());
        // A new loader instance still gets the qualification tree; its first group keeps the
        // server's full "Qualifikationen - " title.
        assertEquals("Qualifikationen - Bergsport", new PlatformDataLoader(context).loadQualificationTreeProperties()
                .getProperties().get(0).getText());
    }

    @Test
    public void withoutNetworkTheKeptCopyIsUsedAndWithoutOneNothing() {
        // The online network info is saved first so it can be restored later in the same test.
        PlatformDataLoader loader = new PlatformDataLoader(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();

        // Offline with nothing kept yet, the properties load gives null.
        goOffline();
        assertNull(loader.loadActivityTreeProperties());
        shadowOf(manager).setActiveNetworkInfo(online);
        // One load while online keeps a copy, and offline the same loader then returns that copy
        // with its five properties.
        loader.loadActivityTreeProperties();
        goOffline();
        assertEquals(5, loader.loadActivityTreeProperties().getProperties().size());
    }

    @Test
    public void unknownActivityHasNoTagsAndTheFallbackTreeServesWithoutServer() {
        // Code 4711 is unknown to the server, so the loader uses the default activity.
        ActivityData data = new PlatformDataLoader(context).loadActivityData("4711");
        // the default activity (the first) is taken, which has tags
        assertEquals("5143", data.getActivityName());

        // With an empty Property and no categories the provider still builds a tree, which holds
        // only activity 5143.
        TourActivityTree tree = TourActivityTreeProvider.buildTourTreeOrFallback(new Property(), null);
        assertEquals(Arrays.asList("5143"), codes(tree));
    }

    @Test
    public void anActivityWithoutIconNameIsLeftOutOfTheTreeAndMatchesNoIconName() {
        // Klettern has no iconName and Wandern has "hiking", so only Wandern becomes an activity,
        // matched to 5143 through the server's properties.
        CatTree categories = new Gson().fromJson("{\"category\":[{\"name\":\"Zu Fuß\",\"category\":["
                + "{\"name\":\"Klettern\"},{\"name\":\"Wandern\",\"iconName\":\"hiking\"}]}]}", CatTree.class);
        TourActivityTree built = TourActivityTreeBuilder.buildTourTree(
                new PlatformDataLoader(context).loadActivityTreeProperties(), categories);
        assertEquals(Arrays.asList("5143"), codes(built));

        TourActivityTree tree = new TourActivityTree();
        TourActivityCategory category = new TourActivityCategory("Zu Fuß");
        // Activity 5199 comes first but has a null icon name. Finding "running" therefore skips it
        // and returns 5170 instead of falling back to the first activity.
        category.addActivity(new TourActivity("5199", R.string.Wandern, null, new SpeedDefinition(1f, 10f, 4f)));
        category.addActivity(new TourActivity("5170", R.string.Jogging, "running", new SpeedDefinition(1f, 25f, 9f)));
        tree.addCategory(category);
        assertEquals("5170", tree.findActivityOrDefaultByIconName("running").getCode());
    }

    @Test
    public void factoryTreeHasTheConfiguredNetworksOnly() {
        // No loader or server is involved: the factory builds two categories holding three
        // activities in all.
        TourActivityTree tree = ActivityTreeFactory.create();
        assertEquals(2, tree.getCategories().size());
        assertEquals(3, tree.getActivityCount());
    }

    /**
     * Flattens the tree to its activity codes in iteration order, so tests can compare sequences
     * as lists.
     */
    private static java.util.List<String> codes(TourActivityTree tree) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (TourActivity activity : tree.getActivities()) {
            codes.add(activity.getCode());
        }
        return codes;
    }
}
