/*
 * Exercises MediaPlayerService with Robolectric's shadow media player. A short WAV is written
 * where the downloaded audio guide is stored and registered with its duration. The tests then
 * drive playback through the service's methods, its notification actions and audio focus changes.
 * A listener appends each playback callback to events, so the order of callbacks can be compared
 * as one string.
 */
package de.mirorix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.FlavorConfig;
import de.mirorix.saveoffline.OfflineMediaMapper;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private final List<String> events = new ArrayList<>();
    /**
     * JUnit creates a new test instance for each test, so every test gets its own freshly created
     * service, which it destroys at the end.
     */
    private final ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
    private final MediaPlayerService service = controller.get();

    /** The audio guide as the download stores it; the player's decoder is told the WAV's length. */
    private Uri downloadedAudioGuide() throws Exception {
        // The same path the download uses for the first additional medium, so the service plays
        // the file where the app would find it.
        File file = OfflineMediaMapper.map(FlavorConfig.getAdditionalMedia())[0].getFile(service);
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("short.wav")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // WAV header fields are little-endian. In the standard 44-byte header, offset 28 holds the
        // byte rate and offset 40 the data size.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The duration is data size times 1000 over byte rate, computed as long so large sizes
        // cannot overflow int. A data size of one tenth of the byte rate gives the 100 ms the
        // first test expects.
        int durationMs = (int) (header.getInt(40) * 1000L / header.getInt(28));
        Uri uri = Uri.fromFile(file);
        // The shadow player learns a source's duration only through addMediaInfo; the 0 is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return uri;
    }

    private void listen() {
        service.addListener(new PlaybackListener() {
            // Each callback adds its name, and onPrepared adds the duration as well.
            public void onPrepared(int durationMs) { events.add("prepared " + durationMs); }
            public void onPlay(int positionMs) { events.add("play"); }
            public void onPause(int positionMs) { events.add("pause"); }
            public void onSeek(int positionMs) { events.add("seek"); }
            public void onStop(int positionMs) { events.add("stop"); }
            public void onCompletion() { events.add("completion"); }
            public void onProgress(int positionMs) { events.add("progress"); }
        });
    }

    /** Sends the intent of the notification's action as a tap on it does. */
    private void tap(Notification.Action action) {
        // The PendingIntent's saved intent is delivered as a start command, which is what tapping
        // the action delivers to the service.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        controller.withIntent(intent).startCommand(0, 1);
    }

    private Notification notification() {
        // Returns the last notification passed to startForeground, or null when the service never
        // went to the foreground.
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void theNotificationActionsPauseResumeAndStopTheDownloadedAudioGuide() throws Exception {
        listen();
        service.loadMedia(downloadedAudioGuide());
        service.play();
        assertTrue(service.showNotification("Audioguide", new Intent(service, MainActivity.class)));
        // While playing, the first action pauses. After the tap it turns into Abspielen, which
        // resumes.
        assertEquals("Pause", notification().actions[0].title.toString());

        tap(notification().actions[0]);
        assertFalse(service.isPlaying());
        assertEquals("Abspielen", notification().actions[0].title.toString());

        tap(notification().actions[0]);
        assertTrue(service.isPlaying());
        // The second action stops playback.
        assertEquals("Stopp", notification().actions[1].title.toString());

        tap(notification().actions[1]);
        assertFalse(service.isPrepared());
        // Stopping also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        // No progress event is expected in between, and the reported duration is the 100 ms from
        // the WAV header.
        assertEquals("[prepared 100, play, pause, play, stop]", events.toString());
        controller.destroy();
    }

    @Test
    public void regainedAudioFocusResumesOnlyAPlaybackTheFocusLossPaused() throws Exception {
        service.loadMedia(downloadedAudioGuide());
        service.play();
        // A transient loss pauses playback, and regaining focus resumes it, because the loss
        // caused the pause.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // paused by the user, then another app takes the focus for a moment
        service.pause();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A focus gain must not resume a playback the user paused.
        assertFalse(service.isPlaying());
        controller.destroy();
    }

    @Test
    public void aMediumThatCannotBeLoadedLeavesTheServiceUnprepared() {
        listen();
        // This file is never written or registered with the shadow player, so loading it fails.
        service.loadMedia(Uri.fromFile(new File(service.getFilesDir(), "missing.wav")));
        service.play();

        assertFalse(service.isPrepared());
        assertFalse(service.isPlaying());
        // showNotification refuses without prepared media and posts no foreground notification.
        assertFalse(service.showNotification("Audioguide", new Intent(service, MainActivity.class)));
        assertNull(notification());
        // A failed load reports no callback at all, not even stop.
        assertEquals("[]", events.toString());
        controller.destroy();
    }
}
