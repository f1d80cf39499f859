package com.zendelix.client.wear;

import android.content.Context;

import com.zendelix.client.base.ClientState;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the connection to a paired Google Wear watch (a device service that cannot run
 * here). connect() opens the local data layer; data items are kept here until a watch would
 * sync them, which none does.
 */
public class WearConnection {

    private final Map<String, String> dataItems = new HashMap<String, String>();
    private ClientState.Status state = ClientState.Status.UNINITIALIZED;

    public WearConnection(Context context) {
    }

    public void connect() {
        state = ClientState.Status.CONNECTED;
    }

    public void disconnect() {
        state = ClientState.Status.UNINITIALIZED;
    }

    public ClientState.Status getState() {
        return state;
    }

    /**
     * @return true if the item was stored for the watch
     */
    public boolean putDataItem(String path, String value) {
        if (state != ClientState.Status.CONNECTED) {
            return false;
        }
        dataItems.put(path, value);
        return true;
    }
}
