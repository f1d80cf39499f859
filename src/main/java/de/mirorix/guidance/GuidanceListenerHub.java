/*
 * Singleton that fans guidance and track updates out to remote notifiers chosen once from
 * FlavorConfig flags, and reference-counts start and stop. A start reaches the notifiers only on
 * the first call or when the last combined start result was false. It then reports the AND of
 * their results through one AggregateCallback; any other start reports true at once. Each start
 * needs a matching stop, because the notifiers stop only when the counter returns to zero.
 */
package de.mirorix.guidance;

import android.content.Context;

import com.zendelix.core.tasks.ToastUtils.ResultCallback;
import de.mirorix.application.FlavorConfig;
import de.mirorix.routeguidance.RouteDataProvider;
import de.mirorix.routeguidance.RouteGuidanceState;
import de.mirorix.tracking.TrackRecorderState;

import java.util.HashSet;
import java.util.Set;

public class GuidanceListenerHub extends RemoteNotifier {

	private static GuidanceListenerHub instance = null;
	private Set<RemoteNotifier> listeners;
	private int startCount;
	/**
	 * Combined result of the last real start, and false until one answers. A second start made
	 * before the first has answered therefore starts the notifiers again.
	 */
	private boolean lastResult;
		
	private GuidanceListenerHub() {
		listeners = new HashSet<RemoteNotifier>();
		if (FlavorConfig.isConnectIqEnabled()) {
			listeners.add(new GarminDeviceNotifier());
		}
		if (FlavorConfig.isAndroidWearEnabled()) {
			listeners.add(new WearableSyncHandler());
		}
		startCount = 0;
		lastResult = false;
	}
	
	public static GuidanceListenerHub getInstance() {
		if (instance==null) {
			instance = new GuidanceListenerHub();
		}
		return instance;
	}
	
	@Override
	public void onGuidanceUpdate(TrackRecorderState.RecorderStatus state, RouteGuidanceState route, RouteDataProvider progress, boolean isSwitch, boolean isDeviation) {
		for(RemoteNotifier listener : listeners) {
			listener.onGuidanceUpdate(state, route, progress, isSwitch, isDeviation);
		}
	}

	@Override
	public void onTrackUpdate(TrackRecorderState session, boolean stateChanged) {
		for(RemoteNotifier listener : listeners) {
			listener.onTrackUpdate(session, stateChanged);
		}
	}
	
	@Override
	public void start(final Context context, final ResultCallback<Boolean> callback) {
		// With no notifiers the caller gets false and the counter stays at zero.
		if (listeners.size()==0) {
			if (callback!=null) {
				callback.onResult(false);
			}
		}
		else {
			this.startCount++;
			// Only the first start, or a start after a failed one, actually starts the listeners
			if ((startCount==1) || !lastResult) {
				AggregateCallback aggregate = new AggregateCallback(listeners.size(), new ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						GuidanceListenerHub.this.lastResult = result;
						if (callback!=null) {
							callback.onResult(result);
						}
					}
				});
				for(RemoteNotifier listener : listeners) {
					listener.start(context, aggregate);
				}
			}
			else {
				// Already running: the counter still rose, so one more stop is needed before the
				// notifiers stop.
				if (callback!=null) {
					callback.onResult(true);
				}
			}
		}
	}
	
	@Override
	public void stop(Context context) {
		if (listeners.size()==0) {
			return;
		}
		this.startCount--;
		// Example: three starts then three stops take the counter 3, 2, 1, 0, and only the last
		// stop reaches the notifiers.
		if (this.startCount==0) {
			for(RemoteNotifier listener : listeners) {
				listener.stop(context);
			}
		}
	}
	
	// Reports the combined result once every listener has answered
	public class AggregateCallback implements ResultCallback<Boolean> {
		private int expectedCount;
		private int receivedCount;
		private boolean allSucceeded;
		private ResultCallback<Boolean> callback;
		
		public AggregateCallback(int expectedCount, ResultCallback<Boolean> callback) {
			this.expectedCount = expectedCount;
			this.receivedCount = 0;
			this.allSucceeded = true;
			this.callback = callback;
		}
		
		@Override
		public void onResult(Boolean result) {
			receivedCount++;
			allSucceeded = allSucceeded && result;
			// Fires only on the answer that makes receivedCount equal expectedCount; with two
			// notifiers answering true then false, the second answer reports false.
			if ((callback!=null) && (receivedCount==expectedCount)) {
				callback.onResult(allSucceeded);
			}
		}
	}
	
}
