/*
 * Runs DownloadMediaActivity against the local StubServer. Confirming its dialog must download the
 * flavour's first additional media file, store it where OfflineMediaMapper places it, and finish
 * the activity.
 */
package de.mirorix.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.saveoffline.OfflineMediaMapper;
import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadMediaActivityTest {

    @Test
    public void confirmedDownloadStoresTheMediaFileFromTheServerAndFinishes() throws Exception {
        // The stub server must be running before the activity is built, since the download is
        // expected to come from it.
        StubServer.start();
        DownloadMediaActivity activity = Robolectric.buildActivity(DownloadMediaActivity.class).setup().get();
        // Idling lets the activity show its confirmation dialog before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.dialog_button_bar)).getChildAt(1).performClick();
        // The target file is resolved from the first mapped additional medium, the same file the
        // activity writes.
        File file = OfflineMediaMapper.map(FlavorConfig.getAdditionalMedia())[0].getFile(activity);
        // The download runs in the background, so the test waits until the activity is finishing.
        BackgroundWork.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        try (InputStream expected = StubServer.class.getResourceAsStream("media/audioguide-villach.wav")) {
            // The stored file must match the stub server's resource byte for byte.
            assertArrayEquals(expected.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // A completed download leaves the download settings unpaused.
        assertFalse(AppSettings.getDownloadSettings().isDownloadPaused());
    }
}
