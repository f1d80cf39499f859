/*
 * Checks the one-time migration of the old app's files that starts when the API cache is first
 * obtained. Each test writes legacy files into the app's directories, calls ApiFactory.getCache,
 * then drains the paused AsyncTask executor so the queued migration has run before anything is
 * asserted. The first test checks where old favourites land and that a later favourites file adds
 * nothing. The second checks that an old GPX file becomes an own track although a planned tour's
 * details file is broken.
 */
package de.mirorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppDirectories;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyDataMigrationTest {

    /**
     * Holds queued AsyncTask work instead of running it, so each test decides through runAll()
     * when the migration happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        // Must be in place before getCache queues the migration, or the work would go to the
        // normal executor and run beside the assertions.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        StubServer.start().stop();
    }

    private void write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void oldFavouritesMoveIntoTheBasketsOnlyOnce() throws IOException {
        File favorites = new File(app.getFilesDir(), "favorites");
        write(favorites, "[{\"id\":\"1001\",\"type\":\"tour\",\"title\":\"Dobratsch\"},"
                + "{\"id\":\"2001\",\"type\":\"poi\"},{\"id\":\"1700000000000\",\"type\":\"planned\"}]");

        ApiCache api = ApiFactory.getCache(app);
        executor.runAll();

        // The tour 1001 and the poi 2001 land together in the memos basket.
        assertEquals(new HashSet<>(Arrays.asList("1001", "2001")), api.getSet(BasketType.MEMOS.getId()));
        // a planned tour without its old details stays behind for the next try
        assertEquals(new HashSet<>(Arrays.asList("1700000000000")), api.getSet("mycontent"));

        // Rewriting the favourites and getting the cache again tests the once-only rule: a
        // repeated migration would add 2101 to the memos set.
        write(favorites, "[{\"id\":\"2101\",\"type\":\"poi\"}]");
        ApiFactory.getCache(app);
        executor.runAll();

        assertEquals(new HashSet<>(Arrays.asList("1001", "2001")), api.getSet(BasketType.MEMOS.getId()));
    }

    @Test
    public void gpxFilesOfTheOldAppBecomeOwnTracks() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File tracks = AppDirectories.ExternalDirectories.getTracksDirectory(app);
        // Two points 0.01° of latitude apart on one longitude, with 60 m of climb and 20 minutes
        // between them, give the track values checked below.
        write(new File(tracks, "Faaker-See.gpx"), "<?xml version=\"1.0\"?>"
                + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Faaker See</name><trkseg>"
                + "<trkpt lat=\"46.5800\" lon=\"13.9200\"><ele>560</ele><time>2015-06-01T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"46.5900\" lon=\"13.9200\"><ele>620</ele><time>2015-06-01T08:20:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        // an old planned tour whose details file was cut off does not stop the rest
        write(new File(app.getFilesDir(), "favorites"), "[{\"id\":\"1700000000000\",\"type\":\"planned\"}]");
        // The details file is named from the current content language and the planned tour's id,
        // and its JSON ends in the middle of a string.
        write(new File(app.getFilesDir(), "details-" + FlavorConfig.getObjectSettings().getContentLanguage()
                + "-1700000000000"), "{\"id\":\"1700000000000\",\"title\":\"Zum");

        ApiCache api = ApiFactory.getCache(app);
        executor.runAll();

        List<TourOrPoi> own = api.getBasketItems(BasketType.MYTRACKS.getId());
        assertEquals(1, own.size());
        GPXTrack track = (GPXTrack) own.get(0);
        assertEquals("Faaker See", track.getTitle());
        // 0.01° of latitude is about 1112 m, allowed to be 5 m off; ascent is 620 − 560 = 60 m and
        // recording time 20 min = 1200 s.
        assertEquals(1112, track.getLength(), 5);
        assertEquals(60, track.getAscent());
        assertEquals(1200, track.getRecordingTime());
        assertTrue(track.getGeometry().startsWith("13.920000,46.580000,560.0"));
    }
}
