/*
 * Shows one object's details in tabs chosen by what the loaded object is. onCreate checks the ooi
 * extra, then loads the detailed object off the main thread. showItem stores it, builds the tabs
 * on a fresh start, hands it to every tab fragment that is a DetailsView and invalidates the
 * options menu. Only once item is set does onPrepareOptionsMenu fill the Mehr submenu, whose
 * entries onOptionsItemSelected routes to PoiMenuHelper.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.base.TabInfo;
import de.mirorix.base.TabbedActivity;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.fragments.DetailsTabFragment;
import de.mirorix.fragments.DetailsView;
import de.mirorix.fragments.DetailsView.DetailTab;
import de.mirorix.fragments.MapFragment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.saveoffline.SaveOfflineSource;
import de.mirorix.util.AppLog;
import de.mirorix.util.PoiMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one object (extra "ooi"): loaded in the background from the store, the cache or
 * the server, then shown in the tabs that fit it (details, map, elevation profile, lifts, offline,
 * track statistic). The options menu's "Mehr" offers the object's actions.
 */
public class DetailsTabActivity extends TabbedActivity implements SaveOfflineSource
{
	/**
	 * Set from the intent in onCreate; item stays null until the load succeeds, and the menu code
	 * checks it before offering any action.
	 */
	private Ooi ooi;
	private DetailedTourOrPoi item;
	private Menu optionsMenu;

	/**
	 * Starts the details without requesting a result.
	 */
	public static void open(Activity activity, TourOrPoi poi)
	{
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", new Ooi(poi.getId(), poi.getType()));
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Optional lock to portrait, requested before the layout is inflated.
		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		inflateLayout(R.layout.activity_details);
		ooi = getIntent().getParcelableExtra("ooi");
		// Without an object id nothing is loaded, and the error view replaces the progress
		// indicator.
		if (ooi == null || ooi.getId() == null)
		{
			showError();
			return;
		}
		// After recreation the tabs are taken to exist already, so showItem only passes the new
		// object to their fragments.
		final boolean tabsShown = savedInstanceState != null;
		new BackgroundTask<String, Void, DetailedTourOrPoi>()
		{
			@Override
			protected DetailedTourOrPoi doInBackground(String... ids)
			{
				return ApiManager.getInstance(getApplicationContext()).getDetailedTourOrPoi(ids[0]);
			}
		}.setCallback(this, new IntentCallback<DetailedTourOrPoi>()
		{
			@Override
			public void onSuccess(DetailedTourOrPoi result)
			{
				showItem(result, tabsShown);
			}

			@Override
			public void onError()
			{
				AppLog.warn(DetailsTabActivity.class, "no details for " + ooi.getId());
				showError();
			}
		}).executeTask(ooi.getId());
	}

	/**
	 * The loaded item, null while loading or when it could not be loaded.
	 */
	public DetailedTourOrPoi getItem()
	{
		return item;
	}

	@Override
	public Ooi[] getOoisToSave()
	{
		// An activity without a valid ooi offers nothing to save.
		return ooi != null ? new Ooi[] { ooi } : null;
	}

	@Override
	public boolean considerUserMapSelection()
	{
		return false;
	}

	private void showItem(DetailedTourOrPoi loaded, boolean tabsShown)
	{
		item = loaded;
		setHeader(loaded.getTitle());
		findViewById(R.id.details_progress).setVisibility(View.GONE);
		List<DetailTab> tabs = getTabs(this, loaded);
		// Tabs are built from the loaded object because which tabs exist depends on it.
		if (!tabsShown)
		{
			List<TabInfo> infos = new ArrayList<TabInfo>();
			for (DetailTab tab : tabs)
			{
				Bundle args = new Bundle();
				args.putString("IDetailsFragment-tabtype", tab.name());
				infos.add(new TabInfo(getString(getTitleRes(tab)), tab.name(),
					tab == DetailTab.MAP ? MapFragment.class : DetailsTabFragment.class, args));
			}
			initTabs(null, infos.toArray(new TabInfo[infos.size()]));
		}
		// Runs in both cases, so restored fragments also get the new object; tabs whose fragment
		// has not been created are skipped.
		for (DetailTab tab : tabs)
		{
			Fragment fragment = findTabFragment(tab.name());
			if (fragment instanceof DetailsView)
			{
				((DetailsView) fragment).onPoiChanged(loaded);
			}
		}
		// Rebuilds the menu now that item is set, so onPrepareOptionsMenu can fill and show Mehr.
		supportInvalidateOptionsMenu();
	}

	/**
	 * The tabs of the object: details always, the map if it has a position, the elevation profile of
	 * a tour, the lifts of a ski resort, the statistic of a track, offline saving where it can be
	 * saved.
	 */
	static List<DetailTab> getTabs(BaseActivity activity, DetailedTourOrPoi poi)
	{
		List<DetailTab> tabs = new ArrayList<DetailTab>();
		// The order of the adds is the tab order: details first, offline last.
		tabs.add(DetailTab.DETAILS);
		if (poi.hasGeolocation())
		{
			tabs.add(DetailTab.MAP);
		}
		if (poi.isTour())
		{
			tabs.add(DetailTab.ELEVATIONPROFILE);
		}
		if (poi.is(OoiType.SKIRESORT))
		{
			tabs.add(DetailTab.LIFTS);
		}
		if (poi.is(OoiType.TRACK))
		{
			tabs.add(DetailTab.TRACK_STATISTIC);
		}
		if (SaveOfflineLauncher.canSaveOffline(activity, poi))
		{
			tabs.add(DetailTab.OFFLINE);
		}
		return tabs;
	}

	private static int getTitleRes(DetailTab tab)
	{
		switch (tab)
		{
			case MAP:
				return R.string.Karte;
			case ELEVATIONPROFILE:
				return R.string.Hoehenprofil;
			case LIFTS:
				return R.string.Lifte;
			case TRACK_STATISTIC:
				return R.string.Statistik;
			case OFFLINE:
				return R.string.Offline;
			// DETAILS and any tab not listed here get the details title.
			default:
				return R.string.Details;
		}
	}

	private void showError()
	{
		findViewById(R.id.details_progress).setVisibility(View.GONE);
		findViewById(R.id.details_error).setVisibility(View.VISIBLE);
	}

	// MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.detailstabactivity_menu, menu);
		// Kept so onOptionsItemSelected can look up the Mehr submenu.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * "Mehr" shows once the item is loaded, with the actions that apply to it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem more = menu.findItem(R.id.details_submenu_mehr);
		if (more != null && item != null)
		{
			PoiMenuHelper.fillMenu(this, item, menu);
			more.setVisible(more.getSubMenu().hasVisibleItems());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		MenuItem more = optionsMenu != null ? optionsMenu.findItem(R.id.details_submenu_mehr) : null;
		// Only an entry that the Mehr submenu returns for its id, as the same object, goes to
		// PoiMenuHelper; Mehr itself, other items and every selection before the item has loaded
		// go to the superclass.
		if (item != null && more != null && menuItem != more && more.getSubMenu().findItem(menuItem.getItemId()) == menuItem)
		{
			PoiMenuHelper.handleMenuSelection(this, item, new MenuTree(menuItem));
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
