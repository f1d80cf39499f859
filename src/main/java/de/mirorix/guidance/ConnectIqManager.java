/*
 * Connects the app to paired ConnectIQ wearables through plain text messages. initialize starts
 * the SDK and keeps the caller's callback until onSdkReady or onInitializeError answers it.
 * onSdkReady fills the connected-device set, and onDeviceStatusChanged then keeps it current by
 * device identifier. sendMessage and sendMessageAsync push one string to every connected device on
 * a background task through sendToDevices. onMessageReceived passes each incoming string to the
 * registered MessageListener objects, and parseMessage decodes the key/value text format these
 * messages use.
 */
package de.mirorix.guidance;

import android.content.Context;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import de.mirorix.framework.BackgroundTask;
import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectIqManager implements
		ConnectIQ.IQApplicationEventListener,
		ConnectIQ.ConnectIQListener,
		ConnectIQ.IQDeviceEventListener
{
	/**
	 * Receives each String element of a successful incoming message, together with the device it
	 * came from.
	 */
	public interface MessageListener
	{
		void onMessage(IQDevice device, String message);
	}

	private ConnectIQ connectIq;
	private IQApp iqApp;
	/**
	 * True only between onSdkReady and the next onSdkShutdown or onInitializeError. While it is
	 * false, shutdown does nothing and sendToDevices returns -1.
	 */
	private boolean sdkReady;
	protected List<MessageListener> listeners;
	/**
	 * Devices that messages go to. onSdkReady fills it, onDeviceStatusChanged updates it, and
	 * shutdown or an init error empties it.
	 */
	private Set<IQDevice> connectedDevices;
	/**
	 * Callback of an initialize call that is still waiting for the SDK. It is cleared after it is
	 * answered, so it fires at most once. A second initialize before that answer replaces it, so
	 * only the last caller hears the result.
	 */
	private ToastUtils.ResultCallback<Boolean> pendingInitCallback;

	protected ConnectIqManager()
	{
		connectIq = ConnectIQ.a(ConnectIQ.d_2.SIMULATED_BLE);
		iqApp = new IQApp("", "Sample App", 1);
		sdkReady = false;
		connectedDevices = new HashSet<IQDevice>();
		listeners = new ArrayList<MessageListener>();
	}

	/**
	 * Returns message content if it matches internal interface, otherwise returns null.
	 *
	 * @return key value pairs of a message formatted as oaMessageType=>{type}#{field}=>{value}#...
	 */
	public static Map<String, String> parseMessage(String message)
	{
		Map<String, String> messageMap = null;

		// Only text that contains the type marker is parsed; any other text, including null, gives
		// null. For example, "oaMessageType=>trackRecorder#state=>paused" becomes
		// {oaMessageType=trackRecorder, state=paused}.
		if (message != null && message.contains("oaMessageType=>"))
		{
			messageMap = new HashMap<String, String>();
			String[] contentKvs = message.split("#");
			for (String kv : contentKvs)
			{
				String[] components = kv.split("=>");
				// Pieces without "=>" are skipped. Text after a second "=>" in a piece is dropped,
				// since "a=>b=>c" stores a=b. A repeated key keeps its last value.
				if (components.length >= 2)
				{
					messageMap.put(components[0], components[1]);
				}
			}
		}
		return messageMap;
	}

	public void initialize(Context context, ToastUtils.ResultCallback<Boolean> callback)
	{
		// The SDK is initialized unless it is ready already; then the callback reports success at
		// once.
		if (!sdkReady)
		{
			pendingInitCallback = callback;
			// The SDK later calls onSdkReady or onInitializeError on this object, and that call
			// answers the stored callback.
			connectIq.initialize(context, true, this);
		}
		else
		{
			if (callback != null)
			{
				callback.onResult(true);
			}
		}
	}

	public void shutdown()
	{
		if (sdkReady)
		{
			connectIq.b();
		}
	}

	@Override
	public void onInitializeError(ConnectIQ.IQSdkErrorStatus initializeError)
	{
		// Resets the ready flag and the device set before the caller hears false, so a failed
		// start leaves no stale devices behind.
		onSdkShutdown();
		AppLog.debug(getClass(), "ConnectIQ InitializeError: " + initializeError.name());

		if (pendingInitCallback != null)
		{
			pendingInitCallback.onResult(false);
			pendingInitCallback = null;
		}
	}

	@Override
	public void onSdkReady()
	{
		AppLog.debug(getClass(), "onSDKReady() connected wearables "
				+ connectIq.getConnectedDevices().size()
				+ ", paired wearables "
				+ connectIq.getKnownDevices().size());
		sdkReady = true;
		// Adds the devices that are already connected; later changes arrive through
		// onDeviceStatusChanged.
		connectedDevices.addAll(connectIq.getConnectedDevices());

		// Every known device, connected or not, is passed to the SDK together with this manager
		// and iqApp.
		for (IQDevice device : connectIq.getKnownDevices())
		{
			connectIq.a(device, this, iqApp, this);
		}

		if (pendingInitCallback != null)
		{
			pendingInitCallback.onResult(true);
			pendingInitCallback = null;
		}
	}

	@Override
	public void onSdkShutdown()
	{
		sdkReady = false;
		connectedDevices.clear();
	}

	public void addListener(MessageListener listener)
	{
		// A listener that is added twice is stored once, so it hears each message once.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeListener(MessageListener listener)
	{
		listeners.remove(listener);
	}

	protected void notifyListeners(IQDevice device, String message)
	{
		for (MessageListener listener : listeners)
		{
			if (listener != null)
			{
				listener.onMessage(device, message);
			}
		}
	}

	public void sendMessage(final String message)
	{
		// keep ui thread free
		sendMessageAsync(message, null);
	}

	/**
	 * Runs sendToDevices on a background task and passes its result code to completion, which may
	 * be null. A null message is only logged, and completion is not called.
	 */
	public void sendMessageAsync(final String message, ToastUtils.ResultCallback<Integer> completion)
	{
		if (message != null)
		{
			ToastUtils.BackgroundWork<Integer> work = new ToastUtils.BackgroundWork<Integer>()
			{
				@Override
				public Integer doInBackground(BackgroundTask<Void, Void, Integer> task)
				{
					return sendToDevices(message);
				}
			};
			ToastUtils.execute(work, completion);
		}
		else
		{
			AppLog.debug(getClass(), "message was null");
		}
	}

	public int sendToDevices(final String message)
	{
		AppLog.debug(getClass(), "sending message: " + message);

		// Stays -1 when the SDK is not ready or when at least one device did not report SUCCESS.
		int responseCode = -1;

		if (sdkReady)
		{
			AppLog.debug(getClass(), "network is available: " + connectedDevices.size());

			// prevent concurrent modifications
			final List<IQDevice> devices = new ArrayList<IQDevice>(connectedDevices);
			int numSuccess = 0;

			for (IQDevice device : devices)
			{
				ConnectIQ.MessageStatus status = connectIq.a(device, iqApp, message);
				if (status == ConnectIQ.MessageStatus.SUCCESS)
				{
					numSuccess++;
				}
				else
				{
					AppLog.debug(getClass(), "ConnectIQ Error (" + status.name() + ") sending message: "
							+ message);
				}
			}

			AppLog.debug(getClass(), "message sent to " + numSuccess + " devices");
			// Counts only rounds where every device succeeded: with 3 connected devices and 2
			// successes the result is -1, and with no connected devices it is 0.
			responseCode = numSuccess == devices.size() ? numSuccess : -1;
		}

		return responseCode;
	}


	@Override
	public void onMessageReceived(IQDevice device, IQApp app, List<Object> content,
	                              ConnectIQ.MessageStatus status)
	{
		AppLog.info(getClass(), "message received: " + status.name() + ", contentSize: " + content.size());

		// Content of a failed receive is dropped. Each String element reaches the listeners as its
		// own notification, and other element types are only logged.
		if (status == ConnectIQ.MessageStatus.SUCCESS)
		{
			for (Object message : content)
			{
				if (message instanceof String)
				{
					AppLog.info(getClass(), "notifying listeners: ");
					notifyListeners(device, (String) message);
				}
				else
				{
					AppLog.debug(getClass(), "non string message received");
				}
			}
		}
	}

	@Override
	public void onDeviceStatusChanged(IQDevice device, IQDevice.Status deviceStatus)
	{
		Iterator<IQDevice> iterator = connectedDevices.iterator();
		boolean found = false;

		if (deviceStatus == IQDevice.Status.CONNECTED)
		{
			while (iterator.hasNext())
			{
				// Devices are matched by identifier rather than by object, so a new IQDevice
				// object for an already listed device is not added again.
				if ((iterator.next()).getDeviceIdentifier() == device.getDeviceIdentifier())
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				connectedDevices.add(device);
			}
		}
		else
		{
			// Any status other than CONNECTED removes the first entry with the same identifier.
			while (iterator.hasNext())
			{
				if ((iterator.next()).getDeviceIdentifier() == device.getDeviceIdentifier())
				{
					iterator.remove();
					break;
				}
			}
		}
	}
}
