/*
 * Runs TrackRecorderService under Robolectric and checks both watch paths. State changes must show
 * up as WearConnection data items and as SimulatorBridge payloads, and messages from either watch
 * must turn into service start intents. Robolectric only records intents passed to startService,
 * so the tests take each one from the shadow application and replay it into the ServiceController
 * with a rising start id. The bridge, the Wear data items and TrackRecorderService.getState() are
 * static, and each test ends with the recorder stopped.
 */
package de.mirorix.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garmin.android.connectiq.simulator.SimulatorBridge;
import com.garmin.codec.MessageCodec;
import com.zendelix.client.wear.WearConnection;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.mirorix.application.BackgroundWork;
import de.mirorix.framework.MediaAction;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;

@RunWith(RobolectricTestRunner.class)
public class WatchForwardingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRecordingsUpdatesReachBothWatches() throws Exception {
        ServiceController<TrackRecorderService> recorder = record();
        // A new recording starts with zero length and zero time in the "/track_recording" data
        // item.
        assertEquals("{length=0 m, recording_time=0, status=STARTED}", WearConnection.getDataItem("/track_recording"));
        awaitGarmin("oaMessageType=>trackRecorder#state=>started#recordingTime=>0");

        // Each further command uses the next start id: 2 here, after the 1 used by record().
        recorder.withIntent(action(MediaAction.PAUSE)).startCommand(0, 2);
        assertTrue(WearConnection.getDataItem("/track_recording").contains("status=PAUSED"));
        awaitGarmin("oaMessageType=>trackRecorder#state=>paused");

        recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 3);
        // After STOP the data item holds only the status.
        assertEquals("{status=STOPPED}", WearConnection.getDataItem("/track_recording"));
    }

    @Test
    public void watchMessagesPauseResumeAndStopTheRecorderAndTheGuidance() throws Exception {
        ServiceController<TrackRecorderService> recorder = record();

        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>paused");
        // The bridge message is handled on the main looper, so the looper has to be idled before
        // the resulting start intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The watch message does not change the recorder directly. It starts the service with an
        // intent, which is fed back into the controller here.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(TrackRecorderState.RecorderStatus.PAUSED, TrackRecorderService.getState().getStatus());

        WearConnection.deliverMessage("track_recorder_resume_request", new byte[0]);
        // No idling follows deliverMessage, so the test expects the Wear message to produce its
        // start intent at once.
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals(TrackRecorderState.RecorderStatus.STARTED, TrackRecorderService.getState().getStatus());

        WearConnection.deliverMessage("guidance_stop_request", new byte[0]);
        Intent guidanceStop = shadowOf(app).getNextStartedService();
        assertEquals(RouteGuidanceService.class.getName(), guidanceStop.getComponent().getClassName());
        // The guidance stop request reaches RouteGuidanceService with a STOP action under the same
        // EXTRA_ACTION key.
        assertEquals(MediaAction.STOP, guidanceStop.getSerializableExtra(TrackRecorderService.EXTRA_ACTION));

        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>stopped");
        shadowOf(Looper.getMainLooper()).idle();
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertEquals(TrackRecorderState.RecorderStatus.STOPPED, TrackRecorderService.getState().getStatus());
    }

    @Test
    public void withNoWatchConnectedNothingIsSentToItAndTheRecordingGoesOn() throws Exception {
        // With the bridge disabled, no watch counts as connected.
        SimulatorBridge.setEnabled(false);
        try {
            // The earlier payload object is compared by identity, so any new send, even an equal
            // one, fails the test.
            byte[] before = SimulatorBridge.getInstance().getLastPayload();
            ServiceController<TrackRecorderService> recorder = record();
            // Gives sends from background threads time to happen before checking that none did.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(before, SimulatorBridge.getInstance().getLastPayload());
            assertEquals(TrackRecorderState.RecorderStatus.STARTED, TrackRecorderService.getState().getStatus());
            recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 2);
        } finally {
            // The bridge is static, so it is enabled again even when an assertion fails.
            SimulatorBridge.setEnabled(true);
        }
    }

    @Test
    public void malformedWatchMessagesAreDropped() throws Exception {
        ServiceController<TrackRecorderService> recorder = record();
        // None of the four following messages may start the service: raw bytes, a message without
        // the oaMessageType field, an unknown state, and an interval request far shorter than its
        // 12-byte header.
        SimulatorBridge.getInstance().sendToPhone(new byte[] {3, 0, 9, 'a'});
        SimulatorBridge.getInstance().sendToPhone("trackRecorder#state=>paused");
        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>flying");
        WearConnection.deliverMessage("data_items_update_interval_request", new byte[] {1, 2});
        shadowOf(Looper.getMainLooper()).idle();
        // No recorded intent means none of the messages reached the service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(TrackRecorderState.RecorderStatus.STARTED, TrackRecorderService.getState().getStatus());
        recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 2);
    }

    @Test
    public void aZeroIntervalFromTheWatchSendsEveryRecordingUpdate() {
        ServiceController<TrackRecorderService> recorder = record();
        byte[] channel = "/track_recording".getBytes();
        // The payload is a big-endian long interval, an int channel length, then the channel
        // bytes. "/track_recording" has 16 bytes, so the buffer is 12 + 16 = 28 bytes.
        WearConnection.deliverMessage("data_items_update_interval_request",
                ByteBuffer.allocate(12 + channel.length).putLong(0).putInt(channel.length).put(channel).array());
        // Advancing the main looper clock by one second lets the recorder tick once, with no
        // interval holding the update back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The trailing comma makes the check match a recording time of exactly 1, not 10 or more.
        assertTrue(WearConnection.getDataItem("/track_recording").contains("recording_time=1,"));
        recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 2);
    }

    private ServiceController<TrackRecorderService> record() {
        // Every test starts its recording with PLAY and start id 1.
        return Robolectric.buildService(TrackRecorderService.class, action(MediaAction.PLAY)).create().startCommand(0, 1);
    }

    private Intent action(MediaAction action) {
        return new Intent(app, TrackRecorderService.class).putExtra(TrackRecorderService.EXTRA_ACTION, action);
    }

    private void awaitGarmin(String expected) throws Exception {
        // Polls until the last bridge payload decodes to a first entry whose value starts with the
        // expected text. startsWith lets later fields differ.
        BackgroundWork.waitFor(() -> {
            byte[] payload = SimulatorBridge.getInstance().getLastPayload();
            return payload != null && MessageCodec.decode(payload).get(0).getValue().toString().startsWith(expected);
        });
    }
}
