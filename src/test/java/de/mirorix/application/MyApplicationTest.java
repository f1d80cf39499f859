/*
 * Tests the application's start-up and its flavour configuration under Robolectric: the file
 * cleaning that onCreate queues after an update, the choice of content language from the default
 * locale, and values FlavorConfig reads from the flavour's resources. Tests that change the
 * default locale rely on the @After method to put it back.
 */
package de.mirorix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void updateClearsCachedTreesByPrefixAndANormalStartClearsNothing() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Waits for the start's own background work first, so the cleaning queued at launch cannot
        // remove the files made below.
        BackgroundWork.await();
        File tree = new File(app.getFilesDir(), "poitree-de");
        File ids = new File(app.getFilesDir(), "oids-merkzettel");
        File other = new File(app.getFilesDir(), "tracks.json");
        for (File file : new File[]{tree, ids, other}) {
            assertTrue(file.createNewFile());
        }

        // With the stored version code unchanged, this start removes none of the three files.
        app.onCreate();
        BackgroundWork.await();
        assertTrue(tree.exists() && ids.exists() && other.exists());

        // A stored version code of 0 makes the next onCreate run the update cleaning: files with
        // the tree and id-set prefixes go, tracks.json stays, the stored code becomes 1 and
        // appUpdated is set.
        AppSettings.getAppPreferences().setVersionCode(0);
        app.onCreate();
        BackgroundWork.await();
        assertFalse(tree.exists());
        assertFalse(ids.exists());
        assertTrue(other.exists());
        assertEquals(1, AppSettings.getAppPreferences().getVersionCode());
        assertTrue(AppSettings.getStatePreferences().getBoolean("appUpdated", false));
    }

    @Test
    public void contentLanguageFallsBackToThePreferredThenTheFirstAllowedLanguage() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("en", new AppConfig().getContentLanguage());
        // With a French default locale the content language becomes German, and the config reports
        // that it is not the device language.
        Locale.setDefault(Locale.FRENCH);
        AppConfig config = new AppConfig();
        assertEquals("de", config.getContentLanguage());
        assertFalse(config.isDeviceLanguage());
        assertTrue(config.isLanguageFallbackEnabled());
    }

    @Test
    public void configRulesReadTheFlavourResources() {
        assertTrue(FlavorConfig.isSummerSeason());
        assertTrue(FlavorConfig.getMapTheme() instanceof SeasonalMapTheme);
        // the two table colours differ, so markers alternate
        assertEquals(FlavorConfig.getMapTheme().getEvenItemColor(), FlavorConfig.getMarkerColor(2));
        assertEquals(FlavorConfig.getMapTheme().getOddItemColor(), FlavorConfig.getMarkerColor(1));
        assertTrue(FlavorConfig.hasImpressum());
        assertEquals(2000, FlavorConfig.getAltitudeCollectorId());
        assertEquals("Höhensammler", FlavorConfig.getAltitudeCollectorSubject());
        assertEquals(NavigationMode.ICONGRID, NavigationMode.getInstance());
        assertNull(MyApplication.getBasicAuthHeader());
        assertEquals(12, FlavorConfig.getZoomLevel());
        assertEquals("impressum.html", FlavorConfig.getMenuMoreItems().getChild(0).getUri().replace("file://", ""));
    }
}
