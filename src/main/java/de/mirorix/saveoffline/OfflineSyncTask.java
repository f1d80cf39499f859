/*
 * sync reads the ooi ids from the offline index and closes it. If there are ids and the device is
 * online outside offline mode, it reloads those oois and stores them. Either way it reloads the
 * content index and returns the directory's size. start runs sync in the task's background step
 * and hands the size to the listener in onPostExecute, unless cancel was called.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.api.DataClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.AppLog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings the contents saved offline in a storage directory up to date (when online and not in
 * offline mode), re-reads the offline index and reports the space the directory takes.
 */
public class OfflineSyncTask {

	public interface OfflineSyncListener {
		void showEstimatedSize(long bytes);

		boolean isPromptAllowed();
	}

	private final OfflineSyncListener listener;
	private final File directory;
	/**
	 * Volatile so the write in cancel is seen by the thread running sync. The flag is checked only
	 * before the network update and before the callback; nothing else stops sync.
	 */
	private volatile boolean cancelled;

	public OfflineSyncTask(OfflineSyncListener listener, File directory) {
		this.listener = listener;
		this.directory = directory;
	}

	public void start() {
		new BackgroundTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				return sync();
			}

			@Override
			protected void onPostExecute(Long size) {
				if (!cancelled) {
					listener.showEstimatedSize(size);
				}
			}
		}.executeTask();
	}

	public void cancel() {
		cancelled = true;
	}

	private long sync() {
		Context context = MyApplication.getAppContext();
		OfflineEntryManager manager = new OfflineEntryManager(directory);
		Set<String> ids = new HashSet<String>();
		manager.open();
		try {
			for (OfflineEntryManager.Entry entry : manager.getEntries("ooi")) {
				ids.add(entry.id);
			}
		} finally {
			manager.close();
		}

		if (!ids.isEmpty() && !cancelled && ConnectivityUtil.isOnline(context)
				&& !AppSettings.contentSettings().isOfflineModeEnabled()) {
			try {
				DataClient client = DataClient.getInstance(context);
				Set<DetailedTourOrPoi> updated = client.loadPois(ids, true);
				client.storeOois(updated);
			} catch (RuntimeException e) {
				AppLog.warn(getClass(), "offline contents not updated: " + e.getMessage());
			}
		}

		OfflineContentIndex.getInstance().reload();
		return new OfflineCacheCleaner(directory).sizeOf(null);
	}
}
