/*
 * Stores whether captured pictures are also saved to the gallery.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class PicturesPreferences extends BasePreferences {

	public PicturesPreferences(Context context) {
		super(context, "PICTURES_PREFERENCES");
		// The default true is written on first construction, so the getter's false fallback
		// applies only if the key is later removed.
		if (!contains("save_pictures_to_gallery"))
		{
			setSaveToGallery(true);
		}
	}

	public boolean isSaveToGalleryEnabled()
	{
		return getBoolean("save_pictures_to_gallery", false);
	}

	public void setSaveToGallery(boolean enabled)
	{
		put("save_pictures_to_gallery", enabled);
	}

}
