/*
 * Displays one level of the navigation tree and routes taps on it. onCreate picks a fragment for
 * the navigation mode and hands it the menu item and layout through NavigationProperties. accept
 * receives the tapped item, builds an intent for either a new instance of this screen or a route
 * from NavigationRouter, copies over filter extras the intent lacks, and starts it. Subclasses
 * override getNavigationMenu and getNavigationMode to supply their own tree or mode.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.NavigationMode;
import de.mirorix.application.DeviceInfo;
import de.mirorix.application.NavigationLayout;
import de.mirorix.iconnav.NavigationGridFragment;
import de.mirorix.iconnav.NavigationListFragment;
import de.mirorix.iconnav.NavigationPagerFragment;
import de.mirorix.iconnav.NavigationProperties;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;

/**
 * Shows the children of the navigation item in the extra "navigationMenu" by the app's navigation
 * mode (icon pages, ADAC grid or list); a tapped submenu opens another such screen, any other item
 * is routed by its uri. The filter extras "treeType", "source_ids" and "regions" are handed on to
 * the screens started from here.
 */
public class SubmenuNavigationActivity extends BaseActivity implements NavigationRouter.NavigationItemCallback
{
	/**
	 * These extras are string arrays; "treeType" is a single string, so it is copied separately.
	 */
	private static final String[] FILTER_EXTRAS = {"source_ids", "regions"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String header = NavigationExtras.getHeaderText(this);
		// Without a header extra, the title falls back to the app name.
		setActionBarTitle(header != null ? header : getString(R.string.app_name));
		inflateLayout(R.layout.activity_navigation);

		// On recreation the manager restores the fragment with the arguments of the first
		// creation, including the landscape flag computed then.
		if (savedInstanceState == null)
		{
			NavigationMode mode = getNavigationMode();
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// The value passed after the zoom level and 0f is 5 in landscape and 3 otherwise.
			NavigationProperties properties = new NavigationProperties().setItem(getNavigationMenu())
					.setLayout(new NavigationLayout(0, false, landscape, mode, FlavorConfig.getZoomLevel(), 0f, landscape ? 5 : 3, mode.supportsAnimation()))
					.setConfiguration(getResources().getConfiguration());
			Fragment fragment;
			// Both ADAC modes use the grid fragment and LIST uses the list fragment; every other
			// mode falls to the pager.
			switch (mode)
			{
				case ICONGRIDADAC:
				case ICONLISTADAC:
					fragment = new NavigationGridFragment();
					break;
				case LIST:
					fragment = new NavigationListFragment();
					break;
				default:
					fragment = new NavigationPagerFragment();
					break;
			}
			Bundle args = new Bundle();
			args.putParcelable("navigation_properties", properties);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.navigation_container, fragment).commit();
		}

		if (getIntent().getBooleanExtra("showVersionInfo", false))
		{
			TextView versionInfo = (TextView) findViewById(R.id.navigation_version_info);
			versionInfo.setText(new DeviceInfo(this).toDebugString());
			versionInfo.setVisibility(View.VISIBLE);
		}
	}

	protected NavigationItem getNavigationMenu()
	{
		return getIntent().getParcelableExtra("navigationMenu");
	}

	protected NavigationMode getNavigationMode()
	{
		return NavigationMode.getInstance();
	}

	@Override
	public void accept(NavigationItem item)
	{
		Intent intent;
		// A submenu opens another instance of this class, and the item's title becomes its header.
		if (item.isSubmenu())
		{
			intent = new Intent(this, SubmenuNavigationActivity.class);
			intent.putExtra("navigationMenu", item);
			NavigationExtras.setHeaderText(intent, item.getTitle());
		}
		else
		{
			intent = NavigationRouter.routeIntent(this, item.getUri(), item.getTitle());
			// If the router builds no intent for the uri, the tap does nothing.
			if (intent == null)
			{
				return;
			}
		}
		Intent own = getIntent();
		// An extra already set by the route wins over this screen's value. For example, a route
		// carrying its own "treeType" keeps it.
		if (own.hasExtra("treeType") && !intent.hasExtra("treeType"))
		{
			intent.putExtra("treeType", own.getStringExtra("treeType"));
		}
		for (String key : FILTER_EXTRAS)
		{
			if (own.hasExtra(key) && !intent.hasExtra(key))
			{
				intent.putExtra(key, own.getStringArrayExtra(key));
			}
		}
		NavigationExtras.startActivitySafely(this, intent);
	}
}
