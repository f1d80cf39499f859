/*
 * Stands in for the Connect IQ SDK without a watch link: initialisation succeeds at once and
 * onInitializeError is never called, unlike the real SDK, which reports an error there when Garmin
 * Connect Mobile is missing.
 */
package com.garmin.android.connectiq;

import android.content.Context;
import android.content.IntentFilter;

import com.garmin.codec.MessageCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Garmin Connect IQ mobile SDK (the link to a paired Garmin watch, a device
 * service that is not served). It keeps the listeners the app registers, receives the watch's
 * messages through a RemoteMessageReceiver registered at initialisation and hands outgoing
 * messages, encoded with MessageCodec, to the subclass (the simulator watch).
 */
public abstract class ConnectIQ {

    public enum d_2 {
        SIMULATED_BLE
    }

    public enum MessageStatus {
        SUCCESS, FAILURE_UNKNOWN, FAILURE_INVALID_FORMAT, FAILURE_DEVICE_NOT_CONNECTED
    }

    public enum IQSdkErrorStatus {
        GARMIN_CONNECT_MOBILE_NOT_INSTALLED, SERVICE_ERROR
    }

    public interface ConnectIQListener {
        void onInitializeError(IQSdkErrorStatus status);

        void onSdkReady();

        void onSdkShutdown();
    }

    public interface IQApplicationEventListener {
        void onMessageReceived(IQDevice device, IQApp app, List<Object> message, MessageStatus status);
    }

    public interface IQDeviceEventListener {
        void onDeviceStatusChanged(IQDevice device, IQDevice.Status status);
    }

    public interface MessageListener {
        void onMessage(IQDevice device, IQApp app, List<Object> message, MessageStatus status);
    }

    public interface StatusListener {
    }

    private Context context;
    private boolean initialized;
    private RemoteMessageReceiver receiver;
    private ConnectIQListener sdkListener;
    private final Map<IQDevice, IQDeviceEventListener> deviceListeners = new HashMap<>();
    private final Map<IQDevice, IQApplicationEventListener> appListeners = new HashMap<>();

    protected ConnectIQ() {
    }

    /**
     * The connect type is ignored and the simulator is always returned, whereas the real SDK's
     * factory chooses a wireless or tethered link.
     */
    public static ConnectIQ a(d_2 type) {
        return new SimulatorConnectIQ();
    }

    public void initialize(Context context, boolean bluetoothEnabled, InitListener initListener) {
        this.context = context.getApplicationContext();
        initialized = true;
        if (receiver == null) {
            receiver = new RemoteMessageReceiver(null, new MessageListener() {
                @Override
                public void onMessage(IQDevice device, IQApp app, List<Object> message, MessageStatus status) {
                    IQApplicationEventListener listener = appListeners.get(device);
                    if (listener != null) {
                        listener.onMessageReceived(device, app, message != null ? message : new ArrayList<Object>(), status);
                    }
                }
            });
            this.context.registerReceiver(receiver, new IntentFilter("com.garmin.android.connectiq.INCOMING_MESSAGE"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public void initialize(Context context, boolean bluetoothEnabled, final ConnectIQListener listener) {
        sdkListener = listener;
        initialize(context, bluetoothEnabled, new InitListener() {
            @Override
            public void onInitialized() {
                listener.onSdkReady();
            }
        });
    }

    /** Shuts the SDK down. */
    public void b() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        deviceListeners.clear();
        appListeners.clear();
        initialized = false;
        if (sdkListener != null) {
            sdkListener.onSdkShutdown();
        }
    }

    /**
     * Gives the same list as getKnownDevices, while the real SDK lists only the devices connected
     * now.
     */
    public List<IQDevice> getConnectedDevices() {
        return getDevices();
    }

    public List<IQDevice> getKnownDevices() {
        return getDevices();
    }

    public abstract List<IQDevice> getDevices();

    public List<IQDevice> getSimulatedDevices() {
        return getDevices();
    }

    /** Registers for the device's status changes and its messages to the app. */
    public void a(IQDevice device, IQDeviceEventListener deviceListener, IQApp app, IQApplicationEventListener appListener) {
        deviceListeners.put(device, deviceListener);
        appListeners.put(device, appListener);
    }

    /** Sends a text message to the app on the device. */
    public MessageStatus a(IQDevice device, IQApp app, String message) {
        return sendMessage(device, app, MessageCodec.encode(Collections.singletonList(message)));
    }

    protected abstract MessageStatus sendMessage(IQDevice device, IQApp app, byte[] payload);

    protected void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("ConnectIQ not initialized");
        }
    }

    protected void onDeviceStatus(IQDevice device, IQDevice.Status status) {
        IQDeviceEventListener listener = deviceListeners.get(device);
        if (listener != null) {
            listener.onDeviceStatusChanged(device, status);
        }
    }
}
