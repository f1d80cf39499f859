/*
 * Supplies the winter set of resource IDs for the app theme: splash and background drawables,
 * table colors, and list and grid selectors. Most methods return a raw ID for the caller to
 * resolve. Only the list text colors are resolved here, into a ColorStateList, using the
 * application context.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Villach.R;

public class WinterTheme extends SeasonalMapTheme implements AppTheme
{

  public WinterTheme()
  {
    
  }
  
  @Override
  public int getSplashImage()
  {
    return R.drawable.splash_winter;
  }

  @Override
  public int getMainBackground()
  {
    return R.drawable.mainbackground_winter;
  }

  @Override
  public int getTableBackground()
  {
    return R.drawable.tablebackground_winter;
  }

  @Override
  public int getTableColor()
  {
    return R.color.table_winter_color;
  }

  @Override
  public int getTableAlternatingColor()
  {
    return R.color.table_winter_alternating_color;
  }

  @Override
  public int getTableDividerColor()
  {
    return R.color.table_winter_divider_color;
  }

  @Override
  public int getSubmenuDividerColor()
  {
    // The submenu divider has its own color resource, separate from the table divider.
    return R.color.table_winter_divider_color_submenu;
  }

  @Override
  public int getTableTextColor()
  {
    return R.color.table_winter_text_color;
  }

  @Override
  public int getActiveTableTextColor()
  {
    return R.color.activetable_winter_text_color;
  }

  @Override
  public ColorStateList getListTextColorStateList()
  {
    // This requires MyApplication to have been created, since the context comes from its static
    // field.
    return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector_winter);
  }

  @Override
  public int getListBackgroundSelector()
  {
    return R.color.list_background_selector_winter;
  }

  @Override
  public int getListAlternatingBackgroundSelector()
  {
    return R.color.list_alternating_background_selector_winter;
  }

  @Override
  public int getGridBackgroundSelector()
  {
    return R.color.grid_background_selector_winter;
  }

  @Override
  public int getGridBorderBackgroundSelector()
  {
    return R.color.grid_background_selector_with_border_winter;
  }

}
