/*
 * Sends route guidance and track recorder state to ConnectIQ wearables as text messages in the
 * oaMessageType=>…#key=>value format. It also turns trackRecorder messages that come back from a
 * wearable into play, pause or stop actions for TrackRecorderService. start and stop add or remove
 * this object as the ConnectIqManager listener and start or shut down the SDK. Outgoing messages
 * go through sendMessage, which sends them on a background task.
 */
package de.mirorix.guidance;

import android.content.Context;

import com.garmin.android.connectiq.IQDevice;
import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.MediaAction;
import de.mirorix.routeguidance.RouteDataProvider;
import de.mirorix.routeguidance.RouteGuidanceState;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GarminDeviceNotifier extends RemoteNotifier implements ConnectIqManager.MessageListener
{
	/**
	 * Wall-clock time of the last track message. It is reset to 0 on start and stop, so the first
	 * update after either one passes the 5-second check.
	 */
	private long lastTrackSentMillis;
	/**
	 * Last guidance state that was sent. It is compared with the next state so that consecutive
	 * warnings are not sent again.
	 */
	private RouteGuidanceState lastRouteProgress;
	private ConnectIqManager connectIq;

	public GarminDeviceNotifier()
	{
		this.connectIq = new ConnectIqManager();
	}

	@Override
	public void start(Context context, ToastUtils.ResultCallback<Boolean> callback)
	{
		connectIq.addListener(this);
		connectIq.initialize(context, callback);
		lastTrackSentMillis = 0;
	}

	@Override
	public void stop(Context context)
	{
		connectIq.removeListener(this);
		connectIq.shutdown();
		lastTrackSentMillis = 0;
	}

	@Override
	public void onGuidanceUpdate(TrackRecorderState.RecorderStatus status, RouteGuidanceState guidance,
	                             RouteDataProvider dataProvider, boolean forced, boolean notify)
	{
		// Skip repeated warnings
		if (lastRouteProgress == null || !lastRouteProgress.isWarning() || !guidance.isWarning())
		{
			// Update store
			lastRouteProgress = guidance;

			// Build stop or standard guidance message
			String message = null;
			// Reached only when the last sent state or the current one is not a warning, so a run
			// of warnings produces a single message.
			if (status == TrackRecorderState.RecorderStatus.STOPPED)
			{
				message = "oaMessageType=>routeGuidance#state=>stopped";
			}
			else
			{
				// The instruction is the next crossing's enum name in lower case, or "warning",
				// and the distance uses the search result formatter.
				message = String.format("oaMessageType=>routeGuidance#state=>started#instruction=>%s#distanceString=>%s",
						guidance.isWarning() ? "warning" : guidance.getNextCrossing().name().toLowerCase(Locale.ENGLISH),
						FormatterFactory.forContext(MyApplication.getAppContext()).getSearchResultFormatter().format(
								guidance.getDistanceToNextCrossing()));
			}

			connectIq.sendMessage(message);
		}
	}

	@Override
	public void onTrackUpdate(TrackRecorderState trackState, boolean update)
	{
		// Without the update flag messages are spaced 5 seconds apart.
		if (update || System.currentTimeMillis() - lastTrackSentMillis >= TimeUnit.SECONDS.toMillis(5))
		{
			// Forced sends also update this time, so the next unforced message waits a full 5
			// seconds after them.
			lastTrackSentMillis = System.currentTimeMillis();
			// For example, status STOPPED with recording time 75 gives
			// "oaMessageType=>trackRecorder#state=>stopped#recordingTime=>75".
			String message = "oaMessageType=>trackRecorder#state=>" + trackState.getStatus().name().toLowerCase(Locale.ENGLISH)
					+ "#recordingTime=>" + trackState.getRecordingTime();
			connectIq.sendMessage(message);
		}
	}

	@Override
	public void onMessage(IQDevice device, String message)
	{
		// Parse message code
		Map<String, String> messageMap = ConnectIqManager.parseMessage(message);

		// Has valid format and is track recorder message
		if (messageMap != null && StringUtils.isEqual(messageMap.get("oaMessageType"), "trackRecorder"))
		{
			// Parse message data
			String state = messageMap.get("state");
			// Only these three states lead to an action; other states and other message types are
			// ignored.
			if (StringUtils.isEqual(state, "started"))
			{
				sendServiceAction(MyApplication.getAppContext(), MediaAction.PLAY, TrackRecorderService.class);
			}
			else if (StringUtils.isEqual(state, "paused"))
			{
				sendServiceAction(MyApplication.getAppContext(), MediaAction.PAUSE, TrackRecorderService.class);
			}
			else if (StringUtils.isEqual(state, "stopped"))
			{
				sendServiceAction(MyApplication.getAppContext(), MediaAction.STOP, TrackRecorderService.class);
			}
		}
	}
}
