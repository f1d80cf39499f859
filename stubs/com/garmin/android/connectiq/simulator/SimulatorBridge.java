package com.garmin.android.connectiq.simulator;

import android.content.Context;
import android.content.Intent;

import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.codec.MessageCodec;
import com.garmin.codec.Value;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

/**
 * Stand-in for the simulated Garmin watch (a device, not served): one watch, 12345 "Simulator",
 * connected while enabled. It prints each message the phone sends it as one line, the way the
 * watch app shows it, and lets a caller send the phone a message as the watch would.
 */
public class SimulatorBridge {

    public interface DeviceListener {
        void onDeviceStatus(IQDevice device, IQDevice.Status status);
    }

    private static final SimulatorBridge instance = new SimulatorBridge();
    private static final IQDevice DEVICE = new IQDevice(12345L, "Simulator");

    private Context context;
    private DeviceListener listener;
    private boolean enabled = true;
    private byte[] lastPayload;

    public static SimulatorBridge getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return listener != null;
    }

    public void registerListener(DeviceListener listener) {
        this.listener = listener;
        listener.onDeviceStatus(DEVICE, enabled ? IQDevice.Status.CONNECTED : IQDevice.Status.NOT_CONNECTED);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Connects (true) or disconnects (false) the watch. */
    public static void setEnabled(boolean enabled) {
        instance.enabled = enabled;
        if (instance.listener != null) {
            instance.listener.onDeviceStatus(DEVICE, enabled ? IQDevice.Status.CONNECTED : IQDevice.Status.NOT_CONNECTED);
        }
    }

    /** The watch receives a payload from the phone; false while it is not connected. */
    public synchronized boolean send(byte[] payload) {
        if (!enabled) {
            return false;
        }
        lastPayload = payload;
        StringBuilder shown = new StringBuilder("[Garmin Simulator]");
        try {
            for (Value<?> value : MessageCodec.decode(payload)) {
                shown.append(' ').append(String.valueOf(value.getValue()).replace("oaMessageType=>", "")
                        .replace("#", "  ").replace("=>", ": "));
            }
        } catch (UnsupportedEncodingException e) {
            shown.append(" unreadable message");
        }
        System.out.println(shown);
        return true;
    }

    public synchronized byte[] getLastPayload() {
        return lastPayload;
    }

    /** The watch sends a text message to the phone app. */
    public void sendToPhone(String message) {
        sendToPhone(MessageCodec.encode(Collections.singletonList(message)));
    }

    /** The watch sends a raw payload to the phone app; nothing arrives before the app connected. */
    public void sendToPhone(byte[] payload) {
        if (context != null && enabled) {
            context.sendBroadcast(new Intent("com.garmin.android.connectiq.INCOMING_MESSAGE")
                    .setPackage(context.getPackageName())
                    .putExtra("com.garmin.android.connectiq.REMOTE_DEVICE", DEVICE)
                    .putExtra("com.garmin.android.connectiq.REMOTE_APPLICATION", new IQApp("", "Sample App", 1))
                    .putExtra("com.garmin.android.connectiq.PAYLOAD", payload));
        }
    }
}
