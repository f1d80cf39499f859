/*
 * Hosts a WwFilterFragment and carries out what it asks for through the FilterFragmentListener
 * callbacks. It opens the category and region pickers for a result and feeds their answers back
 * into the fragment. It turns the position switch into a region once the location permission is
 * granted, and on search starts the result list. The filter values are changed here only through
 * setCategory and setRegion, so each callback looks the fragment up again with findFragment.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.application.PermissionManager;
import de.mirorix.filter.FilterFragmentListener;
import de.mirorix.filter.WwFilterFragment;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.Category;
import de.mirorix.objects.TreeType;

/**
 * The what/where search: a text, a category of the tree type ("treeType", else tours) and a
 * region or the user's position; Find lists the matching objects in DetailListTabActivity.
 */
public class WWFilterActivity extends BaseActivity implements FilterFragmentListener
{
	/**
	 * Request codes that onActivityResult uses to tell the category picker's answer from the
	 * region picker's.
	 */
	private static final int REQUEST_CATEGORY = 1;
	private static final int REQUEST_REGION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Suche));
		// Only on a fresh start, so a re-created activity keeps the restored fragment and its
		// filter instead of getting a second one.
		if (savedInstanceState == null)
		{
			// A name that getByName maps to null, such as a missing extra, falls back to TOUR.
			TreeType treeType = TreeType.getByName(getIntent().getStringExtra("treeType"));
			setContentFragment(WwFilterFragment.createFragment(treeType != null ? treeType : TreeType.TOUR, null, null, null, null));
		}
	}

	private WwFilterFragment getFilterFragment()
	{
		return findFragment(WwFilterFragment.class);
	}

	@Override
	public void onResetFilter()
	{
		// A reset clears both the category and the region, which includes a chosen user position.
		getFilterFragment().setCategory(null, null);
		getFilterFragment().setRegion(null, null, null);
	}

	@Override
	public void onEnableLocation()
	{
		// The position becomes the region only in onGranted, so until the permission is granted
		// the region stays as it was.
		requestPermission(PermissionManager.PermissionType.LOCATION, new PermissionManager.PermissionCallback()
		{
			@Override
			public void onGranted()
			{
				// The marker id "useUserLocationAsRegion" with the localized label and no bounding
				// box stands for the user's position.
				getFilterFragment().setRegion("useUserLocationAsRegion", getString(R.string.Aktuelle_Position), null);
			}
		});
	}

	@Override
	public void onDisableLocation()
	{
		getFilterFragment().setRegion(null, null, null);
	}

	@Override
	public void onShowCategoryPicker(String prompt, TreeType treeType)
	{
		// Builds a flat menu with the prompt as root (id 0) and one child per leaf category of the
		// tree type. Each child holds the category's name, its id and a running number from 1, so
		// leaves Hiking and Biking become children 1 and 2.
		MenuTree root = new MenuTree(prompt, 0);
		int id = 1;
		for (Category category : Category.getLeaves(ApiManager.getInstance(this).getCategories(treeType)))
		{
			root.addChild(new MenuTree(category.getName(), category.getId(), id++));
		}
		Intent intent = new Intent(this, GroupedMenuActivity.class);
		intent.putExtra("menu_tree", root);
		intent.putExtra("single_selection", true);
		intent.putExtra("hide_single_root", true);
		// The picker's choice comes back under "menu_tree" and is read in onActivityResult.
		startActivityForResult(intent, REQUEST_CATEGORY);
	}

	@Override
	public void onShowRegionPicker(String categoryIds, TreeType treeType, String regionId)
	{
		// Marks the current region and lets "all regions" be chosen, which comes back as the id
		// "useAllRegions".
		Intent intent = new Intent(this, RegionChooserActivity.class);
		intent.putExtra("selectedRegionId", regionId);
		intent.putExtra("allRegionsSelectable", true);
		startActivityForResult(intent, REQUEST_REGION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null)
		{
			return;
		}
		if (requestCode == REQUEST_CATEGORY)
		{
			MenuTree chosen = data.getParcelableExtra("menu_tree");
			// A chosen node without a tag is not taken as a category and is ignored.
			if (chosen != null && chosen.getTag() != null)
			{
				getFilterFragment().setCategory(chosen.getTag(), chosen.getTitle());
			}
		}
		else if (requestCode == REQUEST_REGION)
		{
			String regionId = data.getStringExtra("regionId");
			// "All regions" is no restriction.
			if ("useAllRegions".equals(regionId))
			{
				getFilterFragment().setRegion(null, null, null);
			}
			else
			{
				getFilterFragment().setRegion(regionId, data.getStringExtra("regionName"), data.getStringExtra("regionBoundingBox"));
			}
		}
	}

	@Override
	public void onSearch(String text, String categoryIds, String categoryName, TreeType treeType, String regionId, String regionBoundingBox)
	{
		Intent intent = new Intent(this, DetailListTabActivity.class);
		intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_SEARCH);
		intent.putExtra("query", text);
		intent.putExtra("categoryIds", categoryIds);
		intent.putExtra("regionId", regionId);
		intent.putExtra("regionBoundingBox", regionBoundingBox);
		intent.putExtra("treeType", treeType.name());
		// The header is the search text, else the category name, else the generic search label.
		// For example, no text and category "Huts" gives "Huts".
		NavigationExtras.setHeaderText(intent, text != null ? text : categoryName != null ? categoryName : getString(R.string.Suche));
		startActivity(intent);
	}
}
