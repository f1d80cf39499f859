package de.mirorix.iconnav;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import de.mirorix.alpregio.Villach.R;

/**
 * Sizes of the icon navigation: three icons a row in portrait, five in landscape.
 */
public class IconNavUtils
{
	public static int getIconSize(Context context)
	{
		Resources resources = context.getResources();
		int columns = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
		int itemMargin = resources.getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
		int margin = resources.getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		// Screen width minus both border margins and the gaps between columns, shared out per
		// column and rounded down. Example: 1080 px, border 16, spacing 8, 3 columns gives (1080 -
		// 48) / 3 = 344.
		return (resources.getDisplayMetrics().widthPixels - (2 * margin + (columns - 1) * itemMargin)) / columns;
	}

	/**
	 * The height of one icon row.
	 */
	public static int computeIconNavHeight(Context context)
	{
		// One icon plus one gap below it.
		return getIconSize(context) + context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
	}
}
