package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.application.NavigationMode;
import de.mirorix.api.Basket;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.navigation.NavigationItem;

/**
 * The user's baskets (memo list, own tours and tracks, the baskets of the community account);
 * shown as a list, a tapped basket is routed as "menu://favourites/id", which lists its objects.
 */
public class FavoritesBasketsActivity extends SubmenuNavigationActivity
{
	/**
	 * The submenu lists the user's baskets and shows them as a plain list, whatever navigation
	 * mode the app uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Favoriten));
	}

	@Override
	protected NavigationItem getNavigationMenu()
	{
		NavigationItem menu = NavigationItem.createSubmenu(getString(R.string.Favoriten), 0);
		// One child per cached basket, in the cache's order. With no baskets the submenu has no
		// children.
		for (Basket basket : ApiFactory.getCache(this).getBaskets())
		{
			// The basket id becomes the last path segment of the routed uri.
			menu.addChild(new NavigationItem(basket.getTitle(), "menu://favourites/" + basket.getId()));
		}
		return menu;
	}

	@Override
	protected NavigationMode getNavigationMode()
	{
		return NavigationMode.LIST;
	}
}
