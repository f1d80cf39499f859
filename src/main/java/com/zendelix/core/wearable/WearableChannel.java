package com.zendelix.core.wearable;

import com.google.android.gms.wearable.DataMap;
import com.zendelix.client.wear.WearConnection;

/**
 * One data item path on the watch: the values filled into its data map are sent there together.
 */
public class WearableChannel {

    private final WearConnection connection;
    private final String path;
    /**
     * Values stay in this map between sends, so each send carries everything put so far.
     */
    private final DataMap dataMap = new DataMap();

    public WearableChannel(WearConnection connection, String path) {
        this.connection = connection;
        this.path = path;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public void send() {
        connection.putDataItem(path, dataMap);
    }

    /** Replaces the item by a stopped status. */
    public void sendStop() {
        // Clearing first drops earlier values, so the item holds only the stopped status.
        dataMap.clear();
        dataMap.putString("status", "STOPPED");
        send();
    }
}
