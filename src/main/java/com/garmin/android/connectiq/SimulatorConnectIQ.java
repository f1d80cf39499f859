/*
 * Stands in for a ConnectIQ connection by routing device status and message sending through the
 * SimulatorBridge singleton. initialize prepares the bridge, hooks deviceListener into it, runs
 * the base initialization and then signals the init listener. The device queries and sendMessage
 * consult that same bridge instance afterwards.
 */
package com.garmin.android.connectiq;

import android.content.Context;

import com.garmin.android.connectiq.simulator.SimulatorBridge;

import java.util.ArrayList;
import java.util.List;

public class SimulatorConnectIQ extends ConnectIQ {

    /**
     * Package-private, so instances can only be created from within this package.
     */
    SimulatorConnectIQ() {
    }

    @Override
    public void initialize(Context context, boolean bluetoothEnabled, InitListener initListener) {
        SimulatorBridge bridge = SimulatorBridge.getInstance();

        bridge.initialize(context);
        if (!bridge.isInitialized()) {
            bridge.registerListener(this.deviceListener);
        }

        super.initialize(context, bluetoothEnabled, initListener);

        // The listener is called on the calling thread before initialize returns.
        if (initListener != null) {
            initListener.onInitialized();
        }
    }

    @Override
    public List<IQDevice> getDevices() {
        checkInitialized();

        List<IQDevice> devices;
        // The fixed device, id 12345 named "Simulator", is listed only while the bridge is
        // enabled; otherwise the list is empty.
        if (SimulatorBridge.getInstance().isEnabled()) {
            devices = new ArrayList<>(1);
            devices.add(new IQDevice(12345L, "Simulator"));
        } else {
            devices = new ArrayList<>();
        }
        return devices;
    }

    @Override
    public List<IQDevice> getSimulatedDevices() {
        checkInitialized();

        List<IQDevice> simulatedDevices = new ArrayList<>(1);
        simulatedDevices.add(new IQDevice(12345L, "Simulator"));

        return simulatedDevices;
    }

    @Override
    protected MessageStatus sendMessage(IQDevice device, IQApp app, byte[] payload) {
        // The device and app arguments are not used: the payload goes to the bridge as is, and a
        // false result maps to FAILURE_UNKNOWN.
        boolean sent = SimulatorBridge.getInstance().send(payload);
        return (sent) ? MessageStatus.SUCCESS : MessageStatus.FAILURE_UNKNOWN;
    }

    /**
     * Field initializers run during construction, so this listener already exists when initialize
     * registers it; it forwards bridge status events to the base class.
     */
    private SimulatorBridge.DeviceListener deviceListener = new SimulatorBridge.DeviceListener() {
        @Override
        public void onDeviceStatus(IQDevice device, IQDevice.Status status) {
            SimulatorConnectIQ.this.onDeviceStatus(device, status);
        }
    };
}
