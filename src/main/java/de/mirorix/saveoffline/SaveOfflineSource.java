package de.mirorix.saveoffline;

import de.mirorix.objects.Ooi;

/**
 * A screen whose content can be saved offline.
 */
public interface SaveOfflineSource {

	Ooi[] getOoisToSave();

	/** true: the tiles of the user's map layers are saved, false: the default layers of each ooi */
	boolean considerUserMapSelection();
}
