package de.mirorix.application;

import android.content.res.ColorStateList;

/**
 * Resources of a seasonal look of the app; each getter returns a resource id, except the list
 * text colours.
 */
public interface AppTheme
{
	/**
	 * Values are resource ids to be resolved through a context. Comparing two of them compares
	 * ids, not colors or images.
	 */
	int getSplashImage();

	int getMainBackground();

	int getTableBackground();

	int getTableColor();

	int getTableAlternatingColor();

	int getTableDividerColor();

	int getSubmenuDividerColor();

	int getTableTextColor();

	int getActiveTableTextColor();

	ColorStateList getListTextColorStateList();

	int getListBackgroundSelector();

	int getListAlternatingBackgroundSelector();

	int getGridBackgroundSelector();

	int getGridBorderBackgroundSelector();
}
