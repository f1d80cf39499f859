/*
 * Runs two offline-saving flows end to end under Robolectric, with StubServer started before each
 * test and stopped after it. The first starts SaveOfflineActivity for one POI and runs the service
 * that activity requests. It then checks the toast, the content index, the stored entry and the
 * tile files. The second goes from the settings screen to the map, saves the visible area, finds
 * that area in the offline entry list and deletes it again. Both tests idle the main looper
 * between steps so that work posted to the main thread runs.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.BackgroundWork;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import stubserver.StubServer;

/**
 * The de qualifier loads the German resources, which is why the expected toast and texts are
 * German.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SaveOfflineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        // Stops the server through the instance start() returns; as an @After method this runs
        // even when the test fails.
        StubServer.start().stop();
    }

    @Test
    public void aSavedPoiIsAnOfflineEntryWithItsDetailsAndMapTiles() throws Exception {
        // Asks for the content of a single POI with id 2001 and ignores any map area the user
        // chose.
        Intent start = new Intent(app, SaveOfflineActivity.class)
                .putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT)
                .putExtra("ooi_array", new Ooi[] { new Ooi("2001", OoiType.POI) })
                .putExtra("consider_user_map_selection", false);
        SaveOfflineActivity activity = Robolectric.buildActivity(SaveOfflineActivity.class, start).setup().get();
        // Robolectric only records started services, so the service the activity requested is
        // built from that intent and its start command is run here.
        Robolectric.buildService(SaveOfflineService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls for at most 1000 rounds of 20 ms, about 20 seconds. The sleep gives the download
        // threads time, and idling the main looper runs what they post, until the activity
        // finishes.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Offline gespeichert", ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineContentIndex.getInstance().contains("2001"));
        OfflineEntryManager manager = new OfflineEntryManager(app);
        manager.open();
        List<OfflineEntryManager.Entry> entries = manager.getEntries("ooi");
        manager.close();
        assertEquals(1, entries.size());
        assertEquals("Stadtpfarrkirche St. Jakob", entries.get(0).title);
        // the tile of the position and its neighbours, at the finest offline zoom, of the season's map
        String map = FlavorConfig.isSummerSeason() ? "zendelix_summer" : "zendelix_winter";
        assertEquals(3, new File(StorageUtils.getStorageDirectory(app), "tiles/" + map + "/16").list().length);
    }

    /**
     * Confirms the latest dialog. The first idle lets the dialog show, the click goes to the child
     * at index 1 of its button bar, which is taken as the yes button, and the second idle runs
     * what the click posted.
     */
    private static void pressYes() {
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.zendelix.framework.R.id.dialog_button_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMapAreaSavedFromTheSettingsIsListedAndDeletedWithItsTiles() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        final View mapEntries = settings.get().findViewById(R.id.settings_offline_entries_map_btn);
        // The button's tag is read as an Integer. The test waits for 0 here and for 1 after
        // saving, so the tag tracks the number of saved map areas, and the click waits until that
        // count has loaded.
        BackgroundWork.waitFor(() -> Integer.valueOf(0).equals(mapEntries.getTag()));
        mapEntries.performClick();
        pressYes();

        // the user zooms in on the main square and saves the area shown
        settings.pause();
        GMapActivity map = Robolectric.buildActivity(GMapActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((MapView) map.findViewById(R.id.map_view)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.6139, 13.8458), 16));
        shadowOf(map).clickMenuItem(R.id.save_map_area_menu_item);
        SaveOfflineActivity saving = Robolectric.buildActivity(SaveOfflineActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        Robolectric.buildService(SaveOfflineService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        BackgroundWork.waitFor(saving::isFinishing);
        assertEquals("Offline gespeichert", ShadowToast.getTextOfLatestToast());
        String map16 = "tiles/" + (FlavorConfig.isSummerSeason() ? "zendelix_summer" : "zendelix_winter") + "/16";
        File tiles = new File(StorageUtils.getStorageDirectory(app), map16);
        assertTrue(tiles.list().length > 0);
        // the map draws a saved tile from its file
        File savedColumn = tiles.listFiles()[0];
        String tile = savedColumn.list()[0];
        UrlTileProvider base = (UrlTileProvider) ((MapView) map.findViewById(R.id.map_view)).getMap().getTileOverlays().get(0).getTileProvider();
        assertEquals(new File(savedColumn, tile).toURI().toURL(), base.getTileUrl(Integer.parseInt(savedColumn.getName()), Integer.parseInt(tile.replace(".png", "")), 16));

        settings.resume();
        BackgroundWork.waitFor(() -> Integer.valueOf(1).equals(mapEntries.getTag()));
        mapEntries.performClick();
        OfflineEntriesActivity list = Robolectric.buildActivity(OfflineEntriesActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.offline_entries_list);
        // The adapter fills in the background, so the test waits until it holds the one saved
        // area.
        BackgroundWork.waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Hauptplatz Villach, 9500 Villach", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Clicking the row opens the delete question, which pressYes answers.
        rows.performItemClick(row, 0, 0);
        pressYes();
        BackgroundWork.waitFor(() -> rows.getAdapter().getCount() == 0);
        // The check covers each column folder still present and requires it to hold no tile files.
        for (File column : tiles.listFiles()) {
            assertEquals(0, column.list().length);
        }
    }
}
