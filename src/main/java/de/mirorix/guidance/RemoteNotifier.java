/*
 * Common base for outputs that mirror guidance and track recording on a remote device. Subclasses
 * are started with a result callback, stopped, and fed guidance and track updates. They can call
 * sendServiceAction to pass a remote request on to a local service.
 */
package de.mirorix.guidance;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.framework.MediaAction;
import de.mirorix.routeguidance.RouteDataProvider;
import de.mirorix.routeguidance.RouteGuidanceState;
import de.mirorix.tracking.TrackRecorderState;

public abstract class RemoteNotifier
{
	public RemoteNotifier()
	{
	}

	public abstract void start(Context context, final ToastUtils.ResultCallback<Boolean> callback);

	public abstract void stop(Context context);

	public abstract void onGuidanceUpdate(TrackRecorderState.RecorderStatus status, RouteGuidanceState guidance,
	                                      RouteDataProvider dataProvider, boolean forced, boolean notify);

	public abstract void onTrackUpdate(TrackRecorderState trackState, boolean update);

	/*
	 * UTILITY
	 */

	protected static void sendServiceAction(Context context, MediaAction action,
	                                        Class<? extends Service> service)
	{
		// A null action starts nothing. Otherwise the action travels as a serializable extra under
		// the same key that the services read.
		if (action != null)
		{
			Intent intent = new Intent(context, service);
			intent.putExtra("intent_extra_notification_action", action);
			context.startService(intent);
		}
	}

}
