/*
 * Checks where QRCodeScannerActivity sends scanned content: a tour link opens the tour details, a
 * sticker link opens the map, and any other link goes to the system browser. The test finds the
 * scanner view in the activity's layout and pushes text into it with deliver, then idles the main
 * looper before reading the next started activity.
 */
package de.mirorix.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import b.a.a.b.a_2;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

    @Test
    public void scannedTourIdOpensTheTourAndStickerLinkOpensTheMap() {
        QRCodeScannerActivity activity = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        // The scanner is searched for in the decor view, because the test does not know where it
        // sits in the layout.
        a_2 scanner = find(activity.getWindow().getDecorView());

        // The tour id comes from the path, and the "utm" query does not become part of it.
        assertTrue(scanner.deliver("https://www.example.com/tour/40123?utm=qr"));
        // The intent is only started after the main looper runs, so reading it earlier finds
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        Ooi ooi = details.getParcelableExtra("ooi");
        assertEquals("40123", ooi.getId());
        assertEquals(OoiType.TOUR, ooi.getType());

        scanner.a(activity);
        // A sticker link goes to the map with the full scanned text as qrCodeContent, not a parsed
        // id.
        scanner.deliver("https://www.trailguide.example/sticker/drau-radweg");
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("https://www.trailguide.example/sticker/drau-radweg", map.getStringExtra("qrCodeContent"));
    }

    @Test
    public void digitsInAStickerOrWebLinkAreNoTourId() {
        QRCodeScannerActivity activity = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        a_2 scanner = find(activity.getWindow().getDecorView());

        // The trailing "-2" does not make this a tour id, so it still opens the map.
        scanner.deliver("https://www.trailguide.example/sticker/drau-radweg-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        scanner.a(activity);
        // "2024" in a link that is neither tour nor sticker is not taken as an id; the link goes
        // out through ACTION_VIEW.
        scanner.deliver("https://www.villach.example/2024/sommer");
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.villach.example/2024/sommer", link.getDataString());
    }

    /**
     * Depth-first search of the view tree that returns the first matching view, or null if there
     * is none.
     */
    private static a_2 find(View view) {
        if (view instanceof a_2) {
            return (a_2) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                a_2 found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
