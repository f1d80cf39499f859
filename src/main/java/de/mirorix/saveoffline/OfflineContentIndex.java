package de.mirorix.saveoffline;

import de.mirorix.application.MyApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the entries saved offline in the current storage directory, held in memory.
 */
public class OfflineContentIndex {

	private static OfflineContentIndex instance;

	private Set<String> ids = new HashSet<String>();

	public static synchronized OfflineContentIndex getInstance() {
		if (instance == null) {
			instance = new OfflineContentIndex();
			// The first access loads from the database while holding the class lock.
			instance.reload();
		}
		return instance;
	}

	/**
	 * Reads the ids again, e.g. after the storage directory changed or entries were deleted.
	 */
	public void reload() {
		// Filled into a fresh set and swapped in whole, so contains never sees a half-read set.
		Set<String> loaded = new HashSet<String>();
		OfflineEntryManager manager = new OfflineEntryManager(MyApplication.getAppContext());
		manager.open();
		try {
			for (OfflineEntryManager.Entry entry : manager.getEntries(null)) {
				loaded.add(entry.id);
			}
		} finally {
			manager.close();
		}
		synchronized (this) {
			// Swapped under the same lock contains uses.
			ids = loaded;
		}
	}

	public synchronized boolean contains(String id) {
		return ids.contains(id);
	}
}
