package de.mirorix.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garmin.android.connectiq.simulator.SimulatorBridge;
import com.garmin.codec.MessageCodec;
import com.zendelix.client.wear.WearConnection;
import com.zendelix.core.tasks.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.mirorix.framework.MediaAction;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;

@RunWith(RobolectricTestRunner.class)
public class WatchForwardingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();
    private final ToastUtils.ResultCallback<Boolean> callback = new ToastUtils.ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            results.add(result);
        }
    };

    @Test
    public void aRecordingsUpdatesReachBothWatches() throws Exception {
        ServiceController<TrackRecorderService> recorder = record();
        assertEquals("{length=0 m, recording_time=0, status=STARTED}", WearConnection.getDataItem("/track_recording"));
        awaitGarmin("oaMessageType=>trackRecorder#state=>started#recordingTime=>0");

        recorder.withIntent(action(MediaAction.PAUSE)).startCommand(0, 2);
        assertTrue(WearConnection.getDataItem("/track_recording").contains("status=PAUSED"));
        awaitGarmin("oaMessageType=>trackRecorder#state=>paused");

        recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 3);
        assertEquals("{status=STOPPED}", WearConnection.getDataItem("/track_recording"));
    }

    @Test
    public void watchMessagesPauseResumeAndStopTheRecorderAndTheGuidance() throws Exception {
        ServiceController<TrackRecorderService> recorder = record();

        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>paused");
        shadowOf(Looper.getMainLooper()).idle();
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(TrackRecorderState.RecorderStatus.PAUSED, TrackRecorderService.getState().getStatus());

        WearConnection.deliverMessage("track_recorder_resume_request", new byte[0]);
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals(TrackRecorderState.RecorderStatus.STARTED, TrackRecorderService.getState().getStatus());

        WearConnection.deliverMessage("guidance_stop_request", new byte[0]);
        Intent guidanceStop = shadowOf(app).getNextStartedService();
        assertEquals(RouteGuidanceService.class.getName(), guidanceStop.getComponent().getClassName());
        assertEquals(MediaAction.STOP, guidanceStop.getSerializableExtra(TrackRecorderService.EXTRA_ACTION));

        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>stopped");
        shadowOf(Looper.getMainLooper()).idle();
        recorder.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertEquals(TrackRecorderState.RecorderStatus.STOPPED, TrackRecorderService.getState().getStatus());
    }

    @Test
    public void theHubStartsItsWatchesOnceAndStopsThemWithTheLastStop() {
        GuidanceListenerHub hub = GuidanceListenerHub.getInstance();
        TrackRecorderState state = new TrackRecorderState();
        state.setStatus(TrackRecorderState.RecorderStatus.STARTED);
        hub.start(app, callback);
        hub.start(app, callback);
        assertEquals(Arrays.asList(true, true), results);
        hub.stop(app);
        state.setRecordingTime(61);
        hub.onTrackUpdate(state, true);
        assertTrue(WearConnection.getDataItem("/track_recording").contains("recording_time=61"));
        hub.stop(app);
        state.setRecordingTime(62);
        hub.onTrackUpdate(state, true);
        assertTrue(WearConnection.getDataItem("/track_recording").contains("recording_time=61"));

        GuidanceListenerHub.AggregateCallback aggregate = hub.new AggregateCallback(2, callback);
        aggregate.onResult(true);
        assertEquals(2, results.size());
        aggregate.onResult(false);
        assertEquals(Arrays.asList(true, true, false), results);
    }

    @Test
    public void withNoWatchConnectedNothingIsSentToItAndTheRecordingGoesOn() throws Exception {
        SimulatorBridge.setEnabled(false);
        try {
            byte[] before = SimulatorBridge.getInstance().getLastPayload();
            ServiceController<TrackRecorderService> recorder = record();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(before, SimulatorBridge.getInstance().getLastPayload());
            assertEquals(TrackRecorderState.RecorderStatus.STARTED, TrackRecorderService.getState().getStatus());
            recorder.withIntent(action(MediaAction.STOP)).startCommand(0, 2);
        } finally {
            SimulatorBridge.setEnabled(true);
        }
    }

    @Test
    public void malformedWatchMessagesAreDropped() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("list", Arrays.asList(1, 2.5f, true, null, "ü"));
        List<Object> message = Arrays.<Object>asList("text", map);
        byte[] encoded = MessageCodec.encode(message);
        assertEquals("[text, {list=[1, 2.5, true, null, ü]}]", decoded(encoded));
        for (byte[] bad : new byte[][] {{7}, {3, 0, 9, 'a'}, Arrays.copyOf(encoded, encoded.length - 1)}) {
            try {
                MessageCodec.decode(bad);
                fail();
            } catch (UnsupportedEncodingException expected) {
            }
        }

        GuidanceListenerHub.getInstance().start(app, null);
        SimulatorBridge.getInstance().sendToPhone(new byte[] {3, 0, 9, 'a'});
        SimulatorBridge.getInstance().sendToPhone("trackRecorder#state=>paused");
        SimulatorBridge.getInstance().sendToPhone("oaMessageType=>trackRecorder#state=>flying");
        WearConnection.deliverMessage("data_items_update_interval_request", new byte[] {1, 2});
        shadowOf(Looper.getMainLooper()).idle();
        GuidanceListenerHub.getInstance().stop(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ServiceController<TrackRecorderService> record() {
        return Robolectric.buildService(TrackRecorderService.class, action(MediaAction.PLAY)).create().startCommand(0, 1);
    }

    private Intent action(MediaAction action) {
        return new Intent(app, TrackRecorderService.class).putExtra(TrackRecorderService.EXTRA_ACTION, action);
    }

    private static String decoded(byte[] payload) throws UnsupportedEncodingException {
        List<Object> values = new ArrayList<>();
        for (com.garmin.codec.Value<?> value : MessageCodec.decode(payload)) {
            values.add(plain(value));
        }
        return values.toString();
    }

    private static Object plain(Object value) {
        if (value instanceof com.garmin.codec.Value) {
            return plain(((com.garmin.codec.Value<?>) value).getValue());
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(plain(element));
            }
            return list;
        } else if (value instanceof HashMap) {
            HashMap<Object, Object> map = new HashMap<>();
            for (java.util.Map.Entry<?, ?> entry : ((HashMap<?, ?>) value).entrySet()) {
                map.put(plain(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    private void awaitGarmin(String expected) throws Exception {
        String shown = "";
        for (int i = 0; i < 100 && !shown.startsWith(expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            byte[] payload = SimulatorBridge.getInstance().getLastPayload();
            shown = payload == null ? "" : MessageCodec.decode(payload).get(0).getValue().toString();
        }
        assertTrue(shown, shown.startsWith(expected));
    }
}
