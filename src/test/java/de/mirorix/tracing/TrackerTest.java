/*
 * Tests that Tracker stores usage records as a JSON array in the app preferences only while
 * FlavorConfig's tracing flag is on, keeping at most 200 records. It also tests that
 * Aspect.tryParseUri maps menu URIs to aspects. The flag is set through reflection and reset to
 * null after each test.
 */
package de.mirorix.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /** The app reads the flag once from its config and keeps it; the tests set that kept value. */
    private static void setTracingEnabled(Boolean enabled) throws Exception {
        Field flag = FlavorConfig.class.getDeclaredField("enableTracing");
        flag.setAccessible(true);
        // The field is static, so null is passed as the target object.
        flag.set(null, enabled);
    }

    @After
    public void resetFlag() throws Exception {
        // Reset to null rather than false, so each test starts with the flag unset.
        setTracingEnabled(null);
    }

    @Test
    public void enabledTracingRecordsAspectsWithTheContentId() throws Exception {
        setTracingEnabled(true);
        Tracker.getInstance().track(Aspect.MISC_PAGES);
        Tracker.getInstance().track(Aspect.SHARED_FACEBOOK, new TourOrPoi("4711", OoiType.TOUR));

        JSONArray records = new JSONArray(AppSettings.getAppPreferences().getUsageTracing());
        assertEquals(2, records.length());
        assertEquals("MISC_PAGES", records.getJSONObject(0).getString("aspect"));
        assertEquals("4711", records.getJSONObject(1).getString("id"));
    }

    @Test
    public void disabledTracingRecordsNothingAndTheLast200AreKept() throws Exception {
        // With the flag unset, tracking leaves the stored tracing as an empty array.
        Tracker.getInstance().track(Aspect.APP_UPDATED);
        assertEquals("[]", AppSettings.getAppPreferences().getUsageTracing());

        setTracingEnabled(true);
        // 201 records with only the first one different; keeping the last 200 drops that first
        // QRCODE_MAP record, so index 0 holds QRCODE_FAILED.
        for (int i = 0; i < 201; i++) {
            Tracker.getInstance().track(i == 0 ? Aspect.QRCODE_MAP : Aspect.QRCODE_FAILED);
        }
        JSONArray records = new JSONArray(AppSettings.getAppPreferences().getUsageTracing());
        assertEquals(200, records.length());
        assertEquals("QRCODE_FAILED", records.getJSONObject(0).getString("aspect"));
    }

    @Test
    public void onlyAspectNamesParseFromUris() {
        assertEquals(Aspect.MISC_PAGES, Aspect.tryParseUri("menu://misc_pages"));
        // A nested URI also parses, here by its qrcode_map part.
        assertEquals(Aspect.QRCODE_MAP, Aspect.tryParseUri("menu://qrcode/qrcode_map"));
        // A menu name that is no aspect gives null, and so does a null URI.
        assertNull(Aspect.tryParseUri("menu://community"));
        assertNull(Aspect.tryParseUri(null));
    }
}
