/*
 * Shows the main menu through SubmenuNavigationActivity. The tree comes from FlavorConfig rather
 * than from an intent extra. After the base setup, the FacebookHelper singleton is initialised,
 * but only for flavors that enable it.
 */
package de.mirorix.activities;

import android.os.Bundle;

import com.zendelix.facebook.FacebookHelper;

import de.mirorix.application.FlavorConfig;
import de.mirorix.navigation.NavigationItem;

/**
 * The start screen: the app's main menu (R.array.navigationItems).
 */
public class MainActivity extends SubmenuNavigationActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (FlavorConfig.isFacebookEnabled())
		{
			FacebookHelper.getInstance().initialize(this);
		}
	}

	@Override
	protected NavigationItem getNavigationMenu()
	{
		return FlavorConfig.getNavigationItems();
	}
}
