/*
 * Lets the user pick one region from a flat list, sorted by name, built from the region tree.
 * onCreate adds RegionListFragment on first creation and fetches the tree root in a background
 * task on every creation. showRegions flattens and sorts the tree, marks the preselected region
 * and pushes both lists to the fragment when its view exists. The lists, the selectable flag and
 * onRegionChosen are public for the fragment. onRegionChosen sets RESULT_OK with the given data
 * and finishes.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.fragments.RegionListFragment;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.Region;
import de.mirorix.sorting.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the regions of the region tree by name; the chosen one ("regionId", "regionName",
 * "regionBoundingBox") is the result. Extras: "selectedRegionId", "chooseHomeRegion",
 * "allRegionsSelectable".
 */
public class RegionChooserActivity extends BaseActivity
{
	/**
	 * Both lists start empty and are replaced only after a successful load, so the getters return
	 * empty lists before then, never null.
	 */
	private List<Region> regions = new ArrayList<Region>();
	private List<Region> selectedRegions = new ArrayList<Region>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Region_waehlen));
		if (savedInstanceState == null)
		{
			RegionListFragment fragment = new RegionListFragment();
			Bundle args = new Bundle();
			args.putBoolean("chooseHomeRegion", getIntent().getBooleanExtra("chooseHomeRegion", false));
			fragment.setArguments(args);
			setContentFragment(fragment);
		}
		// The background call gets the application context, not the activity.
		final Context context = getApplicationContext();
		// The lists are not saved in the instance state, so they are fetched again after every
		// recreation.
		new BackgroundTask<Void, Void, Region>()
		{
			@Override
			protected Region doInBackground(Void... params)
			{
				return DataClient.getInstance(context).getRegions();
			}
		}.setCallback(this, new IntentCallback<Region>()
		{
			@Override
			public void onSuccess(Region root)
			{
				showRegions(root);
			}

			@Override
			public void onError()
			{
				ToastUtils.showToast(RegionChooserActivity.this, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		}).executeTask();
	}

	private void showRegions(Region root)
	{
		// New lists are created rather than cleared, so a list handed out earlier keeps its old
		// contents.
		regions = new ArrayList<Region>();
		collect(root, regions);
		final StringComparator names = new StringComparator();
		Collections.sort(regions, new Comparator<Region>()
		{
			@Override
			public int compare(Region a, Region b)
			{
				return names.compare(a.getName(), b.getName());
			}
		});
		selectedRegions = new ArrayList<Region>();
		String selectedId = getIntent().getStringExtra("selectedRegionId");
		for (Region region : regions)
		{
			// With no "selectedRegionId" extra nothing is selected. If several regions share the
			// id, all of them are added.
			if (region.getId().equals(selectedId))
			{
				selectedRegions.add(region);
			}
		}
		RegionListFragment fragment = findFragment(RegionListFragment.class);
		// If the fragment has no view yet, the push is skipped and the lists stay available
		// through the getters.
		if (fragment != null && fragment.getView() != null)
		{
			fragment.onRegionsChanged(regions, selectedRegions);
		}
	}

	/**
	 * Walks the tree depth first and adds each child before its descendants; the root itself is
	 * never added. For example, a root with children A (child A1) and B yields A, A1, B before
	 * sorting.
	 */
	private static void collect(Region parent, List<Region> into)
	{
		if (parent.getRegion() != null)
		{
			for (Region region : parent.getRegion())
			{
				into.add(region);
				collect(region, into);
			}
		}
	}

	public void onRegionChosen(Intent data)
	{
		setResult(RESULT_OK, data);
		finish();
	}

	public boolean isAllRegionsSelectable()
	{
		return getIntent().getBooleanExtra("allRegionsSelectable", false);
	}

	public List<Region> getRegions()
	{
		return regions;
	}

	public List<Region> getSelectedRegions()
	{
		return selectedRegions;
	}
}
