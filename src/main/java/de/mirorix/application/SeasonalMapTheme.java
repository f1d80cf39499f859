/*
 * Provides the default look as resource ids from the app resources. There are two exceptions: the
 * list text colours come back as a resolved ColorStateList, and getTextColor returns a resolved
 * colour value. Each map getter forwards to one of the table, list, grid or background getters, so
 * overriding those in a subclass also moves the map colours. Only the splash image, submenu
 * divider, active text, grid border and transparent colour stand alone.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Villach.R;

/**
 * The summer (default) theme. The map getters are derived from the table and list getters, so
 * a subclass such as {@link WinterTheme} changes both by overriding those.
 */
public class SeasonalMapTheme implements MapTheme
{
	@Override
	public int getSplashImage()
	{
		return R.drawable.splash;
	}

	@Override
	public int getMainBackground()
	{
		return R.drawable.mainbackground;
	}

	@Override
	public int getTableBackground()
	{
		return R.drawable.tablebackground;
	}

	@Override
	public int getTableColor()
	{
		return R.color.table_color;
	}

	@Override
	public int getTableAlternatingColor()
	{
		return R.color.table_alternating_color;
	}

	@Override
	public int getTableDividerColor()
	{
		return R.color.table_divider_color;
	}

	@Override
	public int getSubmenuDividerColor()
	{
		return R.color.table_divider_color_submenu;
	}

	@Override
	public int getTableTextColor()
	{
		return R.color.table_text_color;
	}

	@Override
	public int getActiveTableTextColor()
	{
		return R.color.activetable_text_color;
	}

	@Override
	public ColorStateList getListTextColorStateList()
	{
		// Resolved on each call through the application context rather than returned as an id.
		return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector);
	}

	@Override
	public int getListBackgroundSelector()
	{
		return R.color.list_background_selector;
	}

	@Override
	public int getListAlternatingBackgroundSelector()
	{
		return R.color.list_alternating_background_selector;
	}

	@Override
	public int getGridBackgroundSelector()
	{
		return R.color.grid_background_selector;
	}

	@Override
	public int getGridBorderBackgroundSelector()
	{
		return R.color.grid_background_selector_with_border;
	}

	@Override
	public int getBackgroundColor()
	{
		return getMainBackground();
	}

	@Override
	public int getPageBackgroundColor()
	{
		return getGridBackgroundSelector();
	}

	@Override
	public int getTransparentBackgroundColor()
	{
		return R.color.oa_transparent;
	}

	@Override
	public int getTextColor()
	{
		// Resolves the table text colour id into a colour value, so a subclass that overrides
		// getTableTextColor changes this too.
		return ContextCompat.getColor(MyApplication.getAppContext(), getTableTextColor());
	}

	@Override
	public int getPrimaryColorRes()
	{
		return getTableColor();
	}

	@Override
	public int getSecondaryColorRes()
	{
		return getTableAlternatingColor();
	}

	/**
	 * Even rows take the list background selector and odd rows the alternating one.
	 */
	@Override
	public int getEvenItemColor()
	{
		return getListBackgroundSelector();
	}

	@Override
	public int getOddItemColor()
	{
		return getListAlternatingBackgroundSelector();
	}
}
