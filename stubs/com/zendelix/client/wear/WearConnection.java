package com.zendelix.client.wear;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.zendelix.client.base.ClientState;
import com.zendelix.core.tasks.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the connection to a paired Google Wear watch (a device service that cannot run
 * here). connect() opens the local data layer; each data item sent to the watch is kept and
 * printed as one line, the way the watch shows it. deliverMessage lets a caller send the phone a
 * request as the watch would.
 */
public class WearConnection {

    private static final Map<String, String> dataItems = new HashMap<String, String>();
    private static final Set<MessageApi.MessageListener> messageListeners = new CopyOnWriteArraySet<>();
    private ClientState.Status state = ClientState.Status.UNINITIALIZED;

    public WearConnection(Context context) {
    }

    public void connect() {
        state = ClientState.Status.CONNECTED;
    }

    public void connect(ToastUtils.ResultCallback<Boolean> callback) {
        connect();
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public void disconnect() {
        state = ClientState.Status.UNINITIALIZED;
    }

    public ClientState.Status getState() {
        return state;
    }

    public void addMessageListener(MessageApi.MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageApi.MessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * @return true if the item was stored for the watch
     */
    public boolean putDataItem(String path, String value) {
        if (state != ClientState.Status.CONNECTED) {
            return false;
        }
        synchronized (dataItems) {
            dataItems.put(path, value);
        }
        System.out.println("[Wear watch] " + path + " " + value);
        return true;
    }

    public boolean putDataItem(String path, DataMap dataMap) {
        return putDataItem(path, dataMap.toString());
    }

    /** The last item the watch holds under the path, as it shows it. */
    public static String getDataItem(String path) {
        synchronized (dataItems) {
            return dataItems.get(path);
        }
    }

    /** The watch sends a request to the phone. */
    public static void deliverMessage(final String path, final byte[] data) {
        MessageEvent event = new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        for (MessageApi.MessageListener listener : messageListeners) {
            listener.onMessageReceived(event);
        }
    }
}
