/*
 * Turns media mount, unmount, eject and removal broadcasts into one callback carrying the storage
 * path; subclasses implement onStorageChanged and register with getIntentFilter.
 */
package de.mirorix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports storage that is mounted, unmounted, ejected or removed, with its path.
 */
public abstract class StorageReceiver extends BroadcastReceiver {

    public abstract void onStorageChanged(String path);

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // These broadcasts carry a file URI, and a filter without a matching data scheme would not
        // receive them.
        filter.addDataScheme("file");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without data reports a null path.
        onStorageChanged(intent.getData() != null ? intent.getData().getPath() : null);
    }
}
