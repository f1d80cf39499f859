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
        BackgroundWork.await();
        File tree = new File(app.getFilesDir(), "poitree-de");
        File ids = new File(app.getFilesDir(), "oids-merkzettel");
        File other = new File(app.getFilesDir(), "tracks.json");
        for (File file : new File[]{tree, ids, other}) {
            assertTrue(file.createNewFile());
        }

        app.onCreate();
        BackgroundWork.await();
        assertTrue(tree.exists() && ids.exists() && other.exists());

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
        Locale.setDefault(Locale.FRENCH);
        AppConfig config = new AppConfig();
        assertEquals("de", config.getContentLanguage());
        assertFalse(config.isDeviceLanguage());
        assertTrue(config.isLanguageFallbackEnabled());
    }

    @Test
    public void configRulesReadTheFlavourResources() {
        assertTrue(AppConfig2.isSummerSeason());
        assertTrue(AppConfig2.getMapTheme() instanceof SeasonalMapTheme);
        // the two table colours differ, so markers alternate
        assertEquals(AppConfig2.getMapTheme().getEvenItemColor(), AppConfig2.getMarkerColor(2));
        assertEquals(AppConfig2.getMapTheme().getOddItemColor(), AppConfig2.getMarkerColor(1));
        assertTrue(AppConfig2.hasImpressum());
        assertEquals(2000, AppConfig2.getAltitudeCollectorId());
        assertEquals("Höhensammler", AppConfig2.getAltitudeCollectorSubject());
        assertEquals(NavigationMode.ICONGRID, NavigationMode.getInstance());
        assertNull(MyApplication.getBasicAuthHeader());
        assertEquals(12, AppConfig2.getZoomLevel());
        assertEquals("impressum.html", AppConfig2.getMenuMoreItems().getChild(0).getUri().replace("file://", ""));
    }
}
