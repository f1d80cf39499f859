/*
 * Mirrors route guidance and track recording on a paired wearable through two data channels, one
 * per path, and carries out control requests that the wearable sends back. Each channel has a
 * ChannelThrottle that holds its send interval and last send time. Guidance updates go out at once
 * when forced, notifying or at route end, and otherwise at most once per interval through a
 * Handler timer. Track updates go out when forced or at recording times that are multiples of the
 * interval. The wearable can change a channel's interval by message. start must run before any
 * update, because it creates the channel map and the Handler.
 */
package de.mirorix.guidance;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.core.wearable.WearableChannel;
import com.zendelix.client.wear.WearConnection;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.MediaAction;
import de.mirorix.routeguidance.RouteDataProvider;
import de.mirorix.routeguidance.RouteField;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.routeguidance.RouteGuidanceState;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.tracking.TrackRecorderState;
import de.mirorix.util.AppLog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WearableSyncHandler extends RemoteNotifier implements MessageApi.MessageListener
{
	private static final String PATH_ROUTE_GUIDANCE = "/route_guidance";
	private static final String PATH_TRACK_RECORDER = "/track_recording";
	private static final String PATH_RECORDER_PAUSE_REQ = "track_recorder_pause_request";
	private static final String PATH_RECORDER_RESUME_REQ = "track_recorder_resume_request";
	private static final String PATH_RECORDER_STOP_REQ = "track_recorder_stop_request";
	private static final String PATH_GUIDANCE_STOP_REQ = "guidance_stop_request";
	private static final String PATH_DATA_ITEMS_INTERVAL_REQ = "data_items_update_interval_request";

	/**
	 * Send state for one channel. The interval starts at 20000 ms and the last send time at 0, so
	 * the first throttled guidance update goes out at once.
	 */
	private class ChannelThrottle
	{
		private final WearableChannel endpoint;
		private long intervalMillis;
		private long lastSentMillis;

		private ChannelThrottle(WearableChannel endpoint)
		{
			this.endpoint = endpoint;
			this.intervalMillis = 20000;
			this.lastSentMillis = 0;
		}

		public WearableChannel getEndpoint()
		{
			return endpoint;
		}

		public long getIntervalMillis()
		{
			return intervalMillis;
		}

		public void setIntervalMillis(long intervalMillis)
		{
			this.intervalMillis = intervalMillis;
		}

		public long getLastSentMillis()
		{
			return lastSentMillis;
		}

		public void setLastSentMillis(long lastSentMillis)
		{
			this.lastSentMillis = lastSentMillis;
		}
	}

	// Throttled wearable channels by path
	private Map<String, ChannelThrottle> channels;

	// Utility resources
	private Context context;
	/**
	 * Turns distances, durations and altitudes into display strings before they are put into the
	 * data maps.
	 */
	private FormatterFactory formatters;
	/**
	 * Pending guidance sends are posted with the channel path as token, so
	 * removeCallbacksAndMessages(path) cancels only that channel's timer.
	 */
	private Handler handler;
	private WearConnection wearableClient;

	@Override
	public void start(Context context, final ToastUtils.ResultCallback<Boolean> callback)
	{
		// Capture utility resources
		this.context = context;
		this.formatters = FormatterFactory.forContext(context);
		this.wearableClient = new WearConnection(context);
		this.wearableClient.addMessageListener(this);
		this.wearableClient.connect(callback);

		// Initialize communication channels
		channels = new HashMap<>();
		// Only these two paths get channels. Updates look up their channel by path and do nothing
		// when it is missing.
		channels.put(PATH_ROUTE_GUIDANCE, new ChannelThrottle(new WearableChannel(wearableClient, PATH_ROUTE_GUIDANCE)));
		channels.put(PATH_TRACK_RECORDER, new ChannelThrottle(new WearableChannel(wearableClient, PATH_TRACK_RECORDER)));

		// Schedules pending channel updates
		this.handler = new Handler();
	}

	@Override
	public void stop(Context context)
	{
		// Stops wearable communication
		wearableClient.removeMessageListener(this);
		wearableClient.disconnect();

		// Release utility resources
		this.context = null;
		for (String channelId: channels.keySet())
		{
			// Only the timers are cancelled; the channels stay in the map.
			this.handler.removeCallbacksAndMessages(channelId);
		}
	}

	@Override
	public void onGuidanceUpdate(TrackRecorderState.RecorderStatus status, RouteGuidanceState guidance,
	                             RouteDataProvider dataProvider, boolean forced, boolean notify)
	{
		ChannelThrottle channel = channels.get(PATH_ROUTE_GUIDANCE);
		if (channel != null)
		{
			// Get wearable channel reference
			final WearableChannel endpoint = channel.getEndpoint();

			// Send guidance cancel if status is stopped
			if (status == TrackRecorderState.RecorderStatus.STOPPED)
			{
				// Cancelling first stops a delayed guidance send from reaching the wearable after
				// the stop.
				handler.removeCallbacksAndMessages(PATH_ROUTE_GUIDANCE);
				endpoint.sendStop();
			}

			// Send route guidance data to wearable otherwise
			else
			{
				// Prepare notification parameters for broadcast on wearable data channel
				DataMap params = endpoint.getDataMap();
				params.putString("status", status.name());
				// The notify flag is true only when the caller asked to notify and the wear
				// vibration setting is enabled.
				params.putBoolean("notify_user", notify && AppSettings.getNotificationSettings().isVibrationWearEnabled());
				params.putString("next_crossing", guidance.isWarning() ? "warning" : guidance.getNextCrossing().name());
				float distanceToCrossing = guidance.getDistanceToNextCrossing();
				// Distances that round to 5 or less show a fixed string instead of a number: 5.4
				// rounds to 5 and shows the string, while 5.6 rounds to 6 and is formatted.
				String displayDistance = Math.round(distanceToCrossing) <= 5 ? context.getString( R.string.Jetzt)
						: formatters.getSearchResultFormatter().format(distanceToCrossing);
				params.putString("distance_to_next_crossing", displayDistance);
				params.putString("remaining_distance", formatters.getDistanceFormatter().format(guidance.getRemainingDistance()));
				params.putString("remaining_time", formatters.getDurationFormatter().format(DurationFormatter.Format.HH_h_MM_min,
						dataProvider.getValue(RouteField.REMAINING)));

				// Send right away when forced, notifying or at route end
				if (forced || notify || guidance.isRouteEnd())
				{
					sendNow(channel);
					AppLog.debug(getClass(), "handleUpdate() UPDATED (crossing-based) " + PATH_ROUTE_GUIDANCE);
				}

				// Or just schedule regular update
				else
				{
					// Plain updates are throttled: scheduleUpdate sends now or after the rest of
					// the interval has passed.
					scheduleUpdate(PATH_ROUTE_GUIDANCE);
				}
			}
		}
	}

	@Override
	public void onTrackUpdate(TrackRecorderState trackState, boolean forced)
	{
		// Find reference to channel for workout status updates
		ChannelThrottle channelThrottle = channels.get(PATH_TRACK_RECORDER);
		if (channelThrottle != null)
		{
			final WearableChannel channel = channelThrottle.getEndpoint();
			if (trackState.getStatus() == TrackRecorderState.RecorderStatus.STOPPED)
			{
				// The track channel never schedules a timer, so nothing has to be cancelled before
				// the stop.
				channel.sendStop();
			}
			else
			{
				// Prepare track update parameters for broadcast on wearable data channel
				DataMap params = channel.getDataMap();
				params.putString("status", trackState.getStatus().name());
				params.putInt("recording_time", trackState.getRecordingTime());
				params.putString("length", formatters.getDistanceFormatter().format(trackState.getDistance()));

				Location lastLocation = trackState.getLastLocation();
				if (lastLocation != null && lastLocation.hasAltitude())
				{
					// Altitude is added only when the last fix has one, rounded to a whole number.
					long altitude = Math.round(lastLocation.getAltitude());
					String displayAltitude = formatters.getAltitudeFormatter().format(altitude);
					params.putString("altitude", displayAltitude);
				}

				// Send when forced, otherwise only on full intervals of recording time
				if (forced)
				{
					sendNow(channelThrottle);
				}
				else
				{
					int recordingTime = trackState.getRecordingTime();
					// Recording time is multiplied into milliseconds, so with the default 20000 ms
					// interval sends happen at 0, 20, 40 … s. With 1500 ms they happen only at 0,
					// 3, 6 … s. An update that misses such a second skips that send.
					long recTimeMillis = recordingTime * 1000;
					AppLog.debug(getClass(), "Interval: " + channelThrottle.getIntervalMillis() + ", " +
							"recTimeMillis: " + recTimeMillis);
					// A time of 0 always sends, so the first update is not lost; an interval of 0 sends
					// every update.
					if (recTimeMillis == 0 || channelThrottle.getIntervalMillis() == 0
							|| recTimeMillis % channelThrottle.getIntervalMillis() == 0)
					{
						sendNow(channelThrottle);
					}
				}
			}
		}
	}

	/**
	 * scheduleUpdate measures the interval from the time stored here; the track path stores it too
	 * but never reads it.
	 */
	private void sendNow(ChannelThrottle channel)
	{
		channel.getEndpoint().send();
		channel.setLastSentMillis(System.currentTimeMillis());
	}

	private void scheduleUpdate(final String channelId)
	{
		// Drop pending updates for intermediate updates
		handler.removeCallbacksAndMessages(channelId);

		// Schedule or immediately send update
		final ChannelThrottle channel = channels.get(channelId);
		if (channel != null)
		{
			// The earlier pending send for this channel has just been cancelled, so a burst of
			// updates leads to one send per interval. Example: with an interval of 20000 ms and
			// the last send 12000 ms ago, the send is posted 8000 ms ahead; if the last send was
			// 25000 ms ago, it goes out at once.
			long timeDiffMillis = System.currentTimeMillis() - channel.getLastSentMillis();
			AppLog.debug(getClass(), "handleUpdate() for " + channelId +
					": " + channel.getIntervalMillis() + "," + timeDiffMillis);

			// Schedule update at exact timed date
			Runnable timedUpdateTask = new Runnable()
			{
				@Override
				public void run()
				{
					sendNow(channels.get(channelId));
					AppLog.debug(getClass(), "handleUpdate() UPDATED (interval-based) " + channelId);
				}
			};

			// Immediate update
			if (timeDiffMillis >= channel.getIntervalMillis())
			{
				// An interval of 0 always takes this branch, so every guidance update is sent at
				// once.
				timedUpdateTask.run();
			}

			// Scheduled update
			else
			{
				long interval = channel.getIntervalMillis() - timeDiffMillis;
				// The elapsed time comes from wall-clock stamps, but the target time is on the
				// uptime clock; only the remaining difference is carried over.
				handler.postAtTime(timedUpdateTask, channelId, interval + SystemClock.uptimeMillis());
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent message)
	{
		// Process message from wearable
		switch (message.getPath())
		{
			// Handle remote tracking requests
			case PATH_RECORDER_PAUSE_REQ:
				// These requests use the context stored by start.
				sendServiceAction(context, MediaAction.PAUSE, TrackRecorderService.class);
				break;
			case PATH_RECORDER_RESUME_REQ:
				sendServiceAction(context, MediaAction.PLAY, TrackRecorderService.class);
				break;
			case PATH_RECORDER_STOP_REQ:
				sendServiceAction(context, MediaAction.STOP, TrackRecorderService.class);
				break;
			case PATH_GUIDANCE_STOP_REQ:
				sendServiceAction(context, MediaAction.STOP, RouteGuidanceService.class);
				break;

			// Change item update interval request
			case PATH_DATA_ITEMS_INTERVAL_REQ:
				ByteBuffer buf = ByteBuffer.wrap(message.getData());
				// The payload is an 8-byte big-endian interval in milliseconds, a 4-byte name
				// length, then the channel name bytes; anything shorter than 12 bytes is ignored.
				// For example, interval 5000 with the name "/track_recording" needs 12 + 16 bytes.
				if (buf.remaining() >= (Long.SIZE + Integer.SIZE) / Byte.SIZE)
				{
					long interval = buf.getLong();
					int nameLength = buf.getInt();
					// A negative or too long name length is ignored. The name is decoded with the
					// platform default charset and must match a channel path exactly, otherwise
					// nothing changes.
					if (nameLength >= 0 && nameLength <= buf.remaining())
					{
						byte[] nameBuf = new byte[nameLength];
						buf.get(nameBuf);
						String channelName = new String(nameBuf);
						final ChannelThrottle channel = channels.get(channelName);
						if (channel != null)
						{
							channel.setIntervalMillis(interval);
						}
					}
				}
				break;
		}
	}
}
