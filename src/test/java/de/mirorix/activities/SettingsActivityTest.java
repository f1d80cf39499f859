/*
 * Exercises the offline settings screen and the offline entries list with the main looper paused
 * and AsyncTasks redirected to a paused executor. setUp starts the stub server, lets
 * OfflineEntryManager create its database, then inserts three rows directly and creates empty
 * files for their resources. Each test drives an activity and calls settle so queued background
 * tasks and main-thread callbacks run before its assertions.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendelix.framework.views.SelectionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.StorageUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks queue here instead of running, so background work only happens when a test drains
     * the executor.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private File storage;

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        // The override has to be in place before any activity starts an AsyncTask; tasks started
        // earlier would use the default executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        storage = StorageUtils.getStorageDirectory(context);
        // Opening and closing the manager creates the database file and its schema, so the raw
        // inserts below find the entries table.
        OfflineEntryManager manager = new OfflineEntryManager(context);
        manager.open();
        manager.close();
        // two saved contents sharing a tile, one saved map area
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(storage, OfflineEntryManager.DATABASE_NAME).getPath(), null, 0);
        // Both 'ooi' rows list tile.png, and each size is 3 + 4 = 7 from its two resources; the
        // 'map' row has no resources.
        db.execSQL("INSERT INTO entries (id, type, title, resources, size) VALUES"
                + " ('1001', 'ooi', 'Burgruine', '[{\"name\":\"1.json\",\"size\":3},{\"name\":\"tile.png\",\"size\":4}]', 7),"
                + " ('2001', 'ooi', 'Faaker See', '[{\"name\":\"2.json\",\"size\":3},{\"name\":\"tile.png\",\"size\":4}]', 7),"
                + " ('3', 'map', 'Villach', '[]', 0)");
        db.close();
        // Empty files are enough, because the deletion test only checks whether they still exist.
        for (String name : new String[] {"1.json", "2.json", "tile.png"}) {
            new FileOutputStream(new File(storage, name)).close();
        }
    }

    @After
    public void tearDown() {
        // Restores the default executor so later test classes do not queue tasks on a paused
        // executor that nobody drains.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * Each round drains the executor and then the main looper, because a task finishing on the
     * main thread can queue more background work for the next round; three rounds cover up to
     * three such hand-offs.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void offlineSettingsShowSavedEntriesAndStoreASwitchedSetting() {
        Intent intent = NavigationRouter.routeIntent(context, "menu://offlineSettings", "Offline-Einstellungen");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();

        assertEquals("Offline-Einstellungen", activity.getSupportActionBar().getTitle());
        // the saved tour was brought up to date from the server
        assertTrue(new File(storage, new TourOrPoi("1001", null).getFilename(FlavorConfig.getObjectSettings().getContentLanguage())).exists());
        SelectionButton ooiButton = (SelectionButton) activity.findViewById(R.id.settings_offline_entries_ooi_btn);
        // The tag holds the count of saved 'ooi' entries, two of the three rows, since the 'map'
        // row is a different type.
        assertEquals(2, ooiButton.getTag());
        ooiButton.performClick();
        // The click must open OfflineEntriesActivity filtered to the 'ooi' type.
        Intent entries = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineEntriesActivity.class.getName(), entries.getComponent().getClassName());
        assertEquals("ooi", entries.getStringExtra("type"));

        Switch offlineMode = (Switch) activity.findViewById(R.id.settings_offline_mode_switch);
        // Offline mode starts off, so one click turns it on and must be written to AppSettings.
        assertFalse(offlineMode.isChecked());
        offlineMode.performClick();
        assertTrue(AppSettings.contentSettings().isOfflineModeEnabled());
    }

    @Test
    public void deletingAnEntryKeepsFilesOtherEntriesUse() {
        OfflineEntriesActivity activity = Robolectric.buildActivity(OfflineEntriesActivity.class,
                new Intent(context, OfflineEntriesActivity.class).putExtra("type", "ooi")).setup().get();
        settle();
        ListView list = (ListView) activity.findViewById(R.id.offline_entries_list);
        // Only the two 'ooi' rows are listed; the 'map' row is filtered out by the type extra.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Burgruine", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // The item click shows a confirmation dialog, which is only built once the main looper has
        // been idled.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the second child of the dialog's button bar confirms the deletion, as the
        // assertions below show.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(com.zendelix.framework.R.id.dialog_button_bar)).getChildAt(1).performClick();
        settle();

        assertEquals(1, list.getAdapter().getCount());
        // 1.json belonged only to the deleted entry, while tile.png is still listed by entry 2001
        // and must survive along with 2.json.
        assertFalse(new File(storage, "1.json").exists());
        assertTrue(new File(storage, "2.json").exists());
        assertTrue(new File(storage, "tile.png").exists());
    }
}
