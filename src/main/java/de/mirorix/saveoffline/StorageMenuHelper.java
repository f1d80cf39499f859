/*
 * Builds and applies the storage location menu and reports storage state. Menu item ids encode the
 * choice: -1 internal, -2 external, -3 the current manual directory, -4 the add-or-other directory
 * entry, and 1 upward for recent directories. applyMenuSelection maps those ids back onto the
 * storage settings, after which selectMenuItem resets the image cache and reloads the offline
 * content index. hasEnoughSpace compares the bytes used in the current storage directory with the
 * configured limit.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.OfflineConfig;
import de.mirorix.images.ImageCache;

import java.io.File;
import java.util.List;
import java.util.Set;

public class StorageMenuHelper {
	
	private Context context;
	private OfflineConfig offlineConfig;

	public StorageMenuHelper(Context context) {
		this.context = context;
		this.offlineConfig = FlavorConfig.getOfflineConfig();
	}
	
	public boolean hasExternalStorage() {
		return StorageUtils.hasExternalStorage(context);
	}
	
	/**
	 * Without a configured limit there is always enough space. Otherwise a request may overshoot
	 * the remaining free bytes by less than the threshold: with limit 1000, used 400 and threshold
	 * 200, a request of 700 leaves -100 and passes, while 800 leaves -200 and fails. Once usage
	 * already exceeds the limit, every request fails.
	 */
	public boolean hasEnoughSpace(final long requiredBytes) {
		boolean hasEnoughSpace = true;
		
		if (offlineConfig.hasStorageLimit()) {
			final long usedBytes = getStorageStats().getUsedBytes((StorageUsage.Category) null);
			final long freeBytes = offlineConfig.getStorageLimit() - usedBytes;
			
			if (freeBytes < 0) {
				hasEnoughSpace = false;
			} else {
				final long freeBytesWithThreshold = freeBytes - requiredBytes;
				
				if (freeBytesWithThreshold <= -offlineConfig.getStorageThreshold()) {
					hasEnoughSpace = false;
				}
			}
		}
		
		return hasEnoughSpace;
	}
	
	public MenuTree getMenu() {
		MenuTree root = new MenuTree(null, 0);

		MenuTree internalStorage = new MenuTree(context.getString(R.string.Interner_Speicher), -1);
		internalStorage.setCheckable(true);
		// Internal storage is checked only when neither the SD card nor a manual directory is in
		// use.
		internalStorage.setChecked(!AppSettings.getStorageSettings().isAdditionalSdUsed()
				&& !AppSettings.getStorageSettings().isManualDirectoryUsed());
		root.addChild(internalStorage);

		if (hasExternalStorage()) {
			MenuTree externalStorage = new MenuTree(context.getString(R.string.Externer_Speicher), -2);
			externalStorage.setCheckable(true);
			externalStorage.setChecked(AppSettings.getStorageSettings().isAdditionalSdUsed());
			root.addChild(externalStorage);
		}

		String customDir = AppSettings.getStorageSettings().getManualDirectory();
		if (customDir != null) {
			MenuTree customDirItem = new MenuTree(customDir, -3);
			customDirItem.setCheckable(true);
			customDirItem.setChecked(AppSettings.getStorageSettings().isManualDirectoryUsed());
			root.addChild(customDirItem);
		}
		
		Set<String> storageDirs = AppSettings.getStorageSettings().getRecentManualDirectories();
		// Recent directories get ids from 1 upward in iteration order; the current manual
		// directory is skipped because it already appears as item -3.
		int i = 1;
		if (offlineConfig.isDirectorySelectionEnabled()) {
			for (String dir : storageDirs) {
				if (customDir != null && customDir.equals(dir)) {
					continue;
				}
				MenuTree item = new MenuTree(dir, i++);
				item.setCheckable(true);
				item.setChecked(false);
				root.addChild(item);
			}
		}
		
		// The last item reads add-directory when selection is enabled or no recent directories
		// exist, and other-directory otherwise; both use id -4.
		if (offlineConfig.isDirectorySelectionEnabled() || storageDirs.size() == 0) {
			MenuTree otherDirItem = new MenuTree(context.getString(R.string.Verzeichnis_hinzufuegen) + " ...", -4);
			otherDirItem.setCheckable(false);
			root.addChild(otherDirItem);
			
		} else {
			MenuTree otherDirItem = new MenuTree(context.getString(R.string.Anderes_Verzeichnis) + " ...", -4);
			otherDirItem.setCheckable(false);
			root.addChild(otherDirItem);
		} 

		return root;
	}
	
	public List<String> getStorageDirs() {
		return StorageUtils.getStorageDirectories(context);
	}
	
	public boolean selectMenuItem(MenuTree item) {
		boolean selected = false;
		
		// The image cache and content index are refreshed only when a location was actually
		// applied, so picking -4 changes nothing.
		if (applyMenuSelection(item)) {
			ImageCache.reset(context);
			OfflineContentIndex.getInstance().reload();
			selected = true;
		}
		
		return selected;
	}
	
	private boolean applyMenuSelection(MenuTree item) {
		boolean selected = true;
		
		switch (item.getItemId()) {
		case -4:
			// other directory
			selected = false;
			break;
		case -3:
			// custom directory selected
			AppSettings.getStorageSettings().setManualDirectoryUsed(true);
			break;
		case -2:
			// external storage selected
			AppSettings.getStorageSettings().setManualDirectoryUsed(false);
			AppSettings.getStorageSettings().setAdditionalSdUsed(true);
			break;
		case -1:
			// internal storage selected
			AppSettings.getStorageSettings().setManualDirectoryUsed(false);
			AppSettings.getStorageSettings().setAdditionalSdUsed(false);
			break;
		// Any positive id is a recent directory, stored by its title as the manual directory.
		default:
			// save selected directory
			AppSettings.getStorageSettings().addManualDirectory(item.getTitle());
		}

		return selected;
	}
	
	public String getDisplayPath() {
		String name;

		if (AppSettings.getStorageSettings().isManualDirectoryUsed()) {
			name = AppSettings.getStorageSettings().getManualDirectory();
			
		} else if (AppSettings.getStorageSettings().isAdditionalSdUsed()) {
			name = context.getString(R.string.Externer_Speicher);

			// The volume name is appended only when more than one storage directory exists.
			if (StorageUtils.getStorageDirectories(context).size() > 1) {
				File dir = StorageUtils.getStorageDirectory(context);
				String storageName = StorageUtils.getStorageName(dir);

				if (storageName != null) {
					name += (" (" + storageName + ")");
				}
			}
		} else {
			name = context.getString(R.string.Interner_Speicher);
		}
		
		return name;
	}
	
	public File getStorageDir() {
		return StorageUtils.getStorageDirectory(context);
	}
	
	public StorageUsage getStorageStats() {
		return new StorageUsage(StorageUtils.getStorageDirectory(context));
	}
	
}
