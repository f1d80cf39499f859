/*
 * Receives broadcasts from a remote device app, decodes their payload bytes with MessageCodec into
 * plain Java objects and hands them to the registered message listener. onReceive reads the
 * device, app and payload extras and decodes the top-level value list. It then converts each Value
 * through the recursive decodeValue, so nested lists and maps become ArrayList and HashMap trees.
 * Both listener fields are plain mutable references; onReceive reads only the message listener,
 * while the status listener is just stored and returned.
 */
package com.garmin.android.connectiq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garmin.codec.ListValue;
import com.garmin.codec.MapValue;
import com.garmin.codec.MessageCodec;
import com.garmin.codec.Value;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteMessageReceiver extends BroadcastReceiver {
    private ConnectIQ.StatusListener statusListener;
    private ConnectIQ.MessageListener messageListener;

    /**
     * Either listener may be null; onReceive checks the message listener before each call, so a
     * null one silently drops results.
     */
    public RemoteMessageReceiver(ConnectIQ.StatusListener statusListener, ConnectIQ.MessageListener messageListener) {
        setStatusListener(statusListener);
        setMessageListener(messageListener);
    }

    public void setStatusListener(ConnectIQ.StatusListener statusListener) {
        this.statusListener = statusListener;
    }
    
    public void setMessageListener(ConnectIQ.MessageListener messageListener) {
        this.messageListener = messageListener;
    }
    
    public ConnectIQ.StatusListener getStatusListener() {
        return this.statusListener;
    }
    
    public ConnectIQ.MessageListener getMessageListener() {
        return this.messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored without touching the listeners.
        if (intent.getAction().equals("com.garmin.android.connectiq.INCOMING_MESSAGE")) {
            IQDevice device = intent.getParcelableExtra("com.garmin.android.connectiq.REMOTE_DEVICE");
            IQApp app = intent.getParcelableExtra("com.garmin.android.connectiq.REMOTE_APPLICATION");
            byte[] message = intent.getByteArrayExtra("com.garmin.android.connectiq.PAYLOAD");

            // A missing payload is reported as FAILURE_UNKNOWN with a null list; device and app
            // are passed on as read, and are null if their extras were absent.
            if (message == null) {
                if (this.messageListener != null) {
                    this.messageListener.onMessage(device, app, null, ConnectIQ.MessageStatus.FAILURE_UNKNOWN);
                }
                return;
            }

            try {
                // Only UnsupportedEncodingException is caught below, and SUCCESS is reported only
                // after every top-level value has been converted.
                List<Value> values = MessageCodec.decode(message);
                List<Object> result = new ArrayList<>();

                for (Value value : values) {
                    result.add(decodeValue(value));
                }

                if (this.messageListener != null) {
                    this.messageListener.onMessage(device, app, result, ConnectIQ.MessageStatus.SUCCESS);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("RemoteMessageReceiver", "Error deserializing message", e);

                if (this.messageListener != null) {
                    this.messageListener.onMessage(device, app, null, ConnectIQ.MessageStatus.FAILURE_INVALID_FORMAT);
                }
            }
        }
    }

    /**
     * Scalars are returned through getValue, and lists and maps are rebuilt recursively; any other
     * type tag, including the null tag 0, falls through and yields null.
     */
    private Object decodeValue(Value<?> value) {
        Object obj = null;

        switch (value.type) {
        // integer, float, string and boolean values
        case 1:
        case 2:
        case 3:
        case 9:
            obj = value.getValue();
            break;
        // list value
        case 5:
            final List<Value<?>> list = (List) ((ListValue) value).getList();
            List<Object> decoded = new ArrayList<>();

            for (Value<?> current : list) {
                decoded.add(decodeValue(current));
            }

            obj = decoded;
            break;
        // map value
        case 11:
            final HashMap<Value<?>, Value<?>> map = (HashMap) ((MapValue) value).getMap();
            HashMap<Object, Object> result = new HashMap<>();

            // Keys and values are both decoded; if two keys decode to equal objects, only one
            // entry survives, whichever the HashMap iteration visits last.
            for (Value<?> key : map.keySet()) {
                result.put(decodeValue(key), decodeValue(map.get(key)));
            }

            obj = result;
            break;
        }

        return obj;
    }
}
