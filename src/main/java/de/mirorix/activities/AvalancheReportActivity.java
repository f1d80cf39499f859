/*
 * Shows two list tabs of avalanche regions and fills both from one report download. loadReport
 * runs the API call in a BackgroundTask on every create and on every pull-to-refresh. On success
 * each tab fragment, found by its sort option's name as the tab tag, gets the regions. On error
 * both tabs only get their refresh state updated, and a toast is shown.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.widget.Toast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.base.TabInfo;
import de.mirorix.base.TabbedActivity;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.framework.IntentCallback;
import de.mirorix.fragments.AvalancheReportListFragment;
import de.mirorix.fragments.TourOrPoiListView.SortOption;
import de.mirorix.objects.AvalancheReport;

import java.util.ArrayList;

/**
 * The regions of the avalanche report in a tab by name and a tab by distance; pulling a list
 * down loads the report again.
 */
public class AvalancheReportActivity extends TabbedActivity implements AvalancheReportListFragment.AvalancheReportListener
{
	/**
	 * The order here is the tab order; each option's name is both the tab tag and the tab type
	 * passed to the fragment.
	 */
	private static final SortOption[] TABS = {SortOption.ALPHABET, SortOption.DISTANCE};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Lawinenlagebericht);
		// Tabs are created only on a fresh start; after recreation the restored fragments are
		// found by the same tags.
		if (savedInstanceState == null)
		{
			TabInfo[] tabs = new TabInfo[TABS.length];
			for (int i = 0; i < TABS.length; i++)
			{
				Bundle args = new Bundle();
				args.putString("IDetailListFragment-tabType", TABS[i].name());
				tabs[i] = new TabInfo(getString(TABS[i].getLabelRes()), TABS[i].name(), AvalancheReportListFragment.class, args);
			}
			// The alphabetical tab is selected first.
			initTabs(SortOption.ALPHABET.name(), tabs);
		}
		loadReport();
	}

	@Override
	public void onRefreshRequested()
	{
		loadReport();
	}

	private void loadReport()
	{
		// Connectivity is read once before the download, and both outcomes use it to allow or
		// block pull-to-refresh.
		final boolean online = ConnectivityUtil.isOnline(this);
		new BackgroundTask<Void, Void, AvalancheReport>()
		{
			@Override
			protected AvalancheReport doInBackground(Void... params)
			{
				return ApiManager.getInstance(getApplicationContext()).getAvalancheReport();
			}
		}.setCallback(this, new IntentCallback<AvalancheReport>()
		{
			@Override
			public void onSuccess(AvalancheReport result)
			{
				for (SortOption tab : TABS)
				{
					AvalancheReportListFragment fragment = (AvalancheReportListFragment) findTabFragment(tab.name());
					fragment.setRefreshEnabled(online);
					// each tab sorts the list it gets
					fragment.setRegions(new ArrayList<AvalancheReport.AvalancheRegion>(result.getRegions()));
				}
			}

			@Override
			public void onError()
			{
				for (SortOption tab : TABS)
				{
					((AvalancheReportListFragment) findTabFragment(tab.name())).setRefreshEnabled(online);
				}
				Toast.makeText(AvalancheReportActivity.this, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_, Toast.LENGTH_LONG).show();
			}
		}).executeTask();
	}
}
