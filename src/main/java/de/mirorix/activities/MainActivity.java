package de.mirorix.activities;

import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItem;

/**
 * The start screen: the app's main menu (R.array.navigationItems).
 */
public class MainActivity extends SubmenuNavigationActivity
{
	@Override
	protected NavigationItem getNavigationMenu()
	{
		return AppConfig2.getNavigationItems();
	}
}
