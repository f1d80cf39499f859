/*
 * Writes routing and offline-map settings through the preference classes, then reads them back
 * through fresh instances to show they were persisted and what unset keys give.
 */
package com.zendelix.framework.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.OfflinePreferences;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.routing.RouteType;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void routingChoicesAreStoredPerActivityByTheirType() {
        RoutingPreferences preferences = new RoutingPreferences(context);
        preferences.setLastSpeed("hiking", 4.5f);
        preferences.setLastCostFunction("hiking", RouteType.FastWay);
        preferences.setRoundtripPlanned(true);

        // A new instance reads the same stored values; speed and route type are kept per activity
        // name, and an activity never set gives -1 and null.
        RoutingPreferences reread = new RoutingPreferences(context);
        assertEquals(4.5f, reread.getLastSpeed("hiking"), 0f);
        assertEquals(-1f, reread.getLastSpeed("mtb"), 0f);
        assertEquals(RouteType.FastWay, reread.getLastCostFunction("hiking"));
        assertNull(reread.getLastCostFunction("mtb"));
        assertTrue(reread.isRoundtripPlanned());
    }

    @Test
    public void editorSavesAllChangesTogetherAndSetsComeBackAsCopies() throws Exception {
        // One directory that exists and holds a file, and one path that is never created.
        File dir = new File(context.getFilesDir(), "karten");
        dir.mkdirs();
        new File(dir, "offline.sqlite").createNewFile();
        OfflinePreferences preferences = new OfflinePreferences(context);
        preferences.addManualDirectory(dir.getPath());
        String missing = new File(context.getFilesDir(), "weg").getPath();
        preferences.addManualDirectory(missing);

        assertTrue(preferences.isManualDirectoryUsed());
        // The manual directory is the one added last, even though it does not exist.
        assertEquals(missing, preferences.getManualDirectory());
        Set<String> stored = preferences.getStore().getStringSet("recent_manual_directories", null);
        assertEquals(2, stored.size());
        // Clearing the set read from the store leaves the stored set at two entries, so each read
        // returns a copy.
        stored.clear();
        assertEquals(2, preferences.getStore().getStringSet("recent_manual_directories", null).size());
        // The recent list gives one entry, although two are stored.
        assertEquals(1, preferences.getRecentManualDirectories().size());

        preferences.setManualDirectoryUsed(false);
        // A new instance sees the change, so the setter saved it.
        assertFalse(new OfflinePreferences(context).isManualDirectoryUsed());
    }
}
