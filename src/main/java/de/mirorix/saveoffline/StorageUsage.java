package de.mirorix.saveoffline;

import java.io.File;
import java.util.Locale;

/**
 * The space that offline content takes in a storage directory.
 */
public class StorageUsage {

	/** The types of saved entries. */
	public enum Category {
		MAP, OOI
	}

	private final File storageDir;

	public StorageUsage(File storageDir) {
		this.storageDir = storageDir;
	}

	/**
	 * @param category the entries to count, or null for all files of the directory
	 */
	public long getUsedBytes(Category category) {
		// null measures the directory's files rather than summing the indexed entries, so the two
		// can differ.
		if (category == null) {
			return new OfflineCacheCleaner(storageDir).sizeOf(null);
		}
		OfflineEntryManager manager = new OfflineEntryManager(storageDir);
		manager.open();
		try {
			// Lowercased to match the type column: MAP gives "map", OOI gives "ooi". Locale.US
			// keeps the mapping locale-independent.
			return manager.getSize(category.name().toLowerCase(Locale.US));
		} finally {
			manager.close();
		}
	}
}
