package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.application.AppConfig2;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import stubserver.StubServer;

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
        StubServer.start().stop();
    }

    @Test
    public void aSavedPoiIsAnOfflineEntryWithItsDetailsAndMapTiles() throws Exception {
        Intent start = new Intent(app, SaveOfflineActivity.class)
                .putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT)
                .putExtra("ooi_array", new Ooi[] { new Ooi("2001", OoiType.POI) })
                .putExtra("consider_user_map_selection", false);
        SaveOfflineActivity activity = Robolectric.buildActivity(SaveOfflineActivity.class, start).setup().get();
        Robolectric.buildService(SaveOfflineService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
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
        String map = AppConfig2.isSummerSeason() ? "zendelix_summer" : "zendelix_winter";
        assertEquals(3, new File(StorageUtils.getStorageDirectory(app), "tiles/" + map + "/16").list().length);
    }
}
