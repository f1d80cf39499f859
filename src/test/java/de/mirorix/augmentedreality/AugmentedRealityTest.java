/*
 * Tests the augmented-reality peak finder: which named peaks around a position are loaded within
 * the range set by ArRange, their bearing, distance and elevation angle from the viewer, and which
 * of them the view shows for a heading. The first test goes through the activity with a faked last
 * known GPS fix and paused AsyncTasks. The second calls ArPoiLoader directly on a database it
 * builds itself.
 */
package de.mirorix.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.navigation.NavigationRouter;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private static List<String> names(List<? extends ArItem> items) {
        List<String> names = new ArrayList<String>();
        for (ArItem item : items) {
            names.add(item.getInfo());
        }
        return names;
    }

    @Test
    public void peakFinderNamesThePeaksInRangeWhereTheDevicePoints() {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Location permission and a last known GPS fix at Villach, 500 m high, give the activity
        // its viewer position.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location villach = new Location(LocationManager.GPS_PROVIDER);
        villach.setLatitude(46.6103);
        villach.setLongitude(13.8558);
        villach.setAltitude(500);
        villach.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, villach);
        // The range is a static setting, so each test sets 20 km itself.
        ArRange.setMaxDistance(20000f);

        AugmentedReality activity = Robolectric.buildActivity(AugmentedReality.class,
                NavigationRouter.routeIntent(context, "menu://peakFinder", null)).setup().get();
        // Runs the queued peak loading, then idles the main looper so its result reaches the view.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ArView view = (ArView) activity.findViewById(R.id.ar_view);

        // within 20 km; Triglav (26 km) is out of range
        List<String> inRange = names(view.getItems());
        assertEquals(4, inRange.size());
        assertTrue(inRange.contains("Gerlitzen (1909 m)"));
        assertFalse(inRange.contains("Triglav (2864 m)"));
        ArItem dobratsch = view.getItems().get(inRange.indexOf("Dobratsch (2166 m)"));
        // Dobratsch lies almost due west; 1666 m higher over about 14.1 km gives atan(1666 /
        // 14100) ≈ 6.7° of elevation.
        assertEquals(266f, dobratsch.getBearing(), 2f);
        assertEquals(14100f, dobratsch.getDistance(), 500f);
        assertEquals(6.7f, dobratsch.getElevation(), 0.3f);

        // Turned to 266°, the Dobratsch bearing, only that peak is among the visible items.
        activity.onHeading(266, -90f, 0f, 3);
        assertEquals("[Dobratsch (2166 m)]", names(view.getVisibleItems()).toString());
        // north: Gerlitzen to the right, Wöllaner Nock to the left
        activity.onHeading(0, -90f, 0f, 3);
        List<String> north = names(view.getVisibleItems());
        assertEquals(2, north.size());
        assertTrue(north.contains("Gerlitzen (1909 m)") && north.contains("Wöllaner Nock (2145 m)"));
        // Projected for heading 0 on an area 600 wide, Gerlitzen lands right of the middle at 300.
        assertTrue(ArView.project(view.getItems().get(inRange.indexOf("Gerlitzen (1909 m)")), 0f, -90f, 600, 400).x > 300f);
    }

    @Test
    public void aNearerLowerPeakBesideAFartherHigherOneStaysVisible() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("arpois.db"), null);
        db.execSQL("CREATE TABLE tiles (id TEXT PRIMARY KEY, lon REAL, lat REAL)");
        db.execSQL("CREATE TABLE points (tile_id TEXT, name TEXT, lat REAL, lon REAL, alt REAL)");
        // Both points below refer to this single tile row by its id.
        db.execSQL("INSERT INTO tiles VALUES (?, ?, ?)", new Object[] {"466_138", 13.85, 46.65});
        // 10 km to the north, and 3 km away five degrees to the east of it
        db.execSQL("INSERT INTO points VALUES (?, ?, ?, ?, ?)", new Object[] {"466_138", "Hochkopf", 46.6899, 13.85, 2500});
        db.execSQL("INSERT INTO points VALUES (?, ?, ?, ?, ?)", new Object[] {"466_138", "Bichl", 46.6269, 13.8534, 600});
        db.close();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.6);
        here.setLongitude(13.85);
        here.setAltitude(500);
        ArRange.setMaxDistance(20000f);

        // Hochkopf, 2000 m above the viewer at about 10 km, stands at about 11° and Bichl, 100 m
        // above at about 3 km, at about 2°; both are kept, the nearer one listed first.
        assertEquals("[Bichl (600 m), Hochkopf (2500 m)]", names(new ArPoiLoader(context).load(here)).toString());
    }
}
