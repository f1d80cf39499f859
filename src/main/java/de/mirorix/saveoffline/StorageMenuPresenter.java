/*
 * Builds a plain storage menu and applies the chosen entry to the storage settings. It uses the
 * same ids as StorageMenuHelper: -1 internal, -2 external, -3 the current manual directory and 1
 * upward for recent directories. Storage queries go through the OfflineMapHelper instance. Unlike
 * StorageMenuHelper, its items are not checkable and a selection resets no cache.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.OfflineConfig;

import java.util.List;

public class StorageMenuPresenter {
	
	private Context context;
	private OfflineMapHelper storage;
	private OfflineConfig offlineConfig;

	public StorageMenuPresenter(Context context) {
		this.context = context;
		this.storage = OfflineMapHelper.get();
		this.offlineConfig = FlavorConfig.getOfflineConfig();
	}
	
	public boolean hasExternalStorage() {
		 return storage.hasExternalStorage();
	}
	
	public MenuTree getMenu() {
		MenuTree root = new MenuTree("root", 0);

		MenuTree internalStorage = new MenuTree(context.getString(R.string.Interner_Speicher), -1);
		root.addChild(internalStorage);

		if (hasExternalStorage()) {
			MenuTree externalStorage = new MenuTree(context.getString(R.string.Externer_Speicher), -2);
			root.addChild(externalStorage);
		}

		String customDir = AppSettings.getStorageSettings().getManualDirectory();
		if (customDir != null) {
			MenuTree customDirItem = new MenuTree(customDir, -3);
			root.addChild(customDirItem);
		}
		
		int i = 1;
		// Recent directories appear only when directory selection is enabled, numbered from 1 in
		// iteration order and skipping the one already shown as -3.
		if (offlineConfig.isDirectorySelectionEnabled()) {
			for (String dir : AppSettings.getStorageSettings().getRecentManualDirectories()) {
				if (customDir != null && customDir.equals(dir)) {
					continue;
				}
				MenuTree item = new MenuTree(dir, i++);
				root.addChild(item);
			}
		}

		return root;
	}
	
	public List<String> getStorageDirs() {
		return storage.getStorageDirectories();
	}
	
	public boolean selectMenuItem(MenuTree item) {
		// Only id -4 returns false; every other id changes the settings.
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
		// Positive ids are recent directories, saved by title as the manual directory.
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
			
			// The external label gets the stored SD directory in brackets only when one is set.
			String volume = AppSettings.getStorageSettings().getAdditionalSdDirectory();
			if (volume != null) {
				name += (" (" + volume + ")");
			}

		} else {
			name = context.getString(R.string.Interner_Speicher);
		}
		
		return name;
	}
	
}
