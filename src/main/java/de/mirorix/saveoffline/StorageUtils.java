package de.mirorix.saveoffline;

import android.content.Context;
import android.os.Environment;

import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.application.OfflinePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where offline content is stored: the app's internal offline directory, a directory of an
 * external storage volume, or a directory the user picked.
 */
public class StorageUtils {

	public static boolean hasExternalStorage(Context context) {
		// Needs the primary storage mounted and at least one app directory.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !getStorageDirectories(context).isEmpty();
	}

	/**
	 * @return the app's files directories of all mounted storage volumes, the primary one first
	 */
	public static List<String> getStorageDirectories(Context context) {
		List<String> dirs = new ArrayList<String>();
		// Volumes not currently available give null elements, which are skipped. Indices therefore
		// need not match volume positions.
		File[] files = context.getExternalFilesDirs(null);
		if (files != null) {
			for (File file : files) {
				if (file != null) {
					dirs.add(file.getAbsolutePath());
				}
			}
		}
		return dirs;
	}

	/**
	 * The picked directory if one is in use; else, with external storage selected and mounted, the
	 * "Oois" folder of the selected volume (the last one, a removable card, if none was chosen);
	 * else the internal offline directory.
	 */
	public static File getStorageDirectory(Context context) {
		OfflinePreferences settings = AppSettings.getStorageSettings();
		File dir;
		// A manual choice without a stored directory falls through to the other options.
		if (settings.isManualDirectoryUsed() && settings.getManualDirectory() != null) {
			dir = new File(settings.getManualDirectory());
		} else if (settings.isAdditionalSdUsed() && hasExternalStorage(context)) {
			List<String> dirs = getStorageDirectories(context);
			String volume = settings.getAdditionalSdDirectory();
			// With no chosen volume, the last directory is used; with only the primary volume,
			// that is the primary one.
			dir = new File(volume != null ? volume : dirs.get(dirs.size() - 1), "Oois");
		} else {
			// Returned without mkdirs, unlike the other two choices.
			return AppDirectories.InternalDirectories.getOoisDirectory();
		}
		// The result of mkdirs is not checked, so the directory may still be missing.
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the volume id of a path below /storage/&lt;id&gt;/, or null
	 */
	public static String getStorageName(File dir) {
		String[] parts = dir != null ? dir.getAbsolutePath().split("/") : new String[0];
		// Example: "/storage/ABCD-1234/Oois" splits into "", "storage", "ABCD-1234", "Oois" and
		// gives "ABCD-1234". "/data/x" gives null.
		return parts.length > 2 && parts[0].isEmpty() && "storage".equals(parts[1]) ? parts[2] : null;
	}

	/**
	 * @return the bytes this app may still write below the path
	 */
	public static long availableBytes(String path) {
		// getUsableSpace gives 0 for a path that does not exist.
		return new File(path).getUsableSpace();
	}
}
