/*
 * Stores the PDF layout choices. Pictures default to on and the map scale to SCALE_1_25000.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.share.PdfLayoutOptions;

public class PdfPreferences extends BasePreferences {

	public PdfPreferences(Context context) {
		super(context, "PDF_LAYOUT_PREFERENCES");
	}

	public boolean isPicturesEnabled()
	{
		return getBoolean("pictures", true);
	}

	public PdfLayoutOptions.MapScale getMapScale()
	{
		// A stored name that matches no MapScale constant makes valueOf throw
		// IllegalArgumentException.
		return PdfLayoutOptions.MapScale.valueOf(getString("mapscale", PdfLayoutOptions.MapScale.SCALE_1_25000.name()));
	}

	public void saveLayout(boolean pictures, PdfLayoutOptions.MapScale mapScale)
	{
		getStore().edit()
				.put("pictures", pictures)
				.put("mapscale", mapScale.name())
				.save();
	}

}
