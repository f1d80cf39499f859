/*
 * Abstract base of the search filter pages. It holds the selected category, region and tree type
 * and forwards user actions to the host activity. createFragment picks the subclass from the
 * navigation mode and packs the initial selection into the arguments, which onCreate reads back.
 * The host must implement FilterFragmentListener, checked in onAttach; picker, location, reset and
 * search calls reach it only while attached. setCategory and setRegion update the fields and then
 * call the subclass's refreshViews.
 */
package de.mirorix.filter;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.NavigationMode;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.util.AppLog;
import de.mirorix.objects.TreeType;

public abstract class WwFilterFragment extends BaseFragment {

	/**
	 * Factory method to create the appropriate flavor filter.
	 */
	public static WwFilterFragment createFragment(
			TreeType treeType,
			String selectedCategoryIds,
			String selectedCategoryName,
			String selectedRegionId,
			String selectedRegionName) {
		NavigationMode config = NavigationMode.getInstance();

		WwFilterFragment fragment;
		// ICONGRIDADAC gets the ADAC page; every other mode gets the default page.
		switch (config) {
			case ICONGRIDADAC:
				fragment = new AdacWwFilterFragment();
				break;

			default:
				fragment = new DefaultWwFilterFragment();
				break;
		}

		Bundle args = new Bundle();
		// Stored by enum name so onCreate can restore it with valueOf; treeType must not be null
		// here.
		args.putString("treeType", treeType.name());
		args.putString("selected_category_ids", selectedCategoryIds);
		args.putString("selected_category_name", selectedCategoryName);
		args.putString("selected_region_id", selectedRegionId);
		args.putString("selected_region_name", selectedRegionName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Category and region are each an id and name pair; the subclasses treat a pair as set only
	 * when both parts are non-null.
	 */
	protected String selectedCategoryIds = null;
	protected String selectedRegionId = null;
	protected String selectedCategoryName = null;
	protected String selectedRegionName = null;
	/**
	 * Not set by createFragment; it comes from setRegion or the "selected_region_bounding_box"
	 * argument, and is only passed on in onSearch.
	 */
	private String selectedRegionBoundingBox = null;

	protected TreeType treeType;

	private FilterFragmentListener listener;

	/**
	 * Default constructor.
	 */
	public WwFilterFragment() { }

	//
	// Fragment lifecycle methods.
	//

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String treeTypeString = bundle.getString("treeType");
			if (treeTypeString != null) {
				// An unknown name makes valueOf throw; a missing key falls back to TOUR. Without
				// any arguments treeType stays null.
				treeType = TreeType.valueOf(treeTypeString);
			} else {
				treeType = TreeType.TOUR;
			}
			selectedCategoryIds = bundle.getString("selected_category_ids");
			selectedCategoryName = bundle.getString("selected_category_name");
			selectedRegionId = bundle.getString("selected_region_id");
			selectedRegionName = bundle.getString("selected_region_name");
			selectedRegionBoundingBox = bundle.getString("selected_region_bounding_box");
		}
		AppLog.debug(getClass(), "OnCreate");
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time, with a clearer message, instead of at the first listener call.
			listener = (FilterFragmentListener) context;
		} catch (ClassCastException cce) {
			throw new ClassCastException(context.toString() + " must implement IWWFilterFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		// Cleared so that no calls reach the activity after detaching.
		listener = null;
		super.onDetach();
	}

	/**
	 * Resets the filter. The default implementation calls
	 * FilterFragmentListener.onResetFilter().
	 */
	public void resetFilter() {
		if (listener != null) {
			listener.onResetFilter();
		}
	}

	/**
	 * Final, so every subclass refreshes its views after a change; refreshViews may run before the
	 * subclass views exist.
	 */
	public final void setCategory(final String categoryIds, final String categoryName) {
		selectedCategoryIds = categoryIds;
		selectedCategoryName = categoryName;
		refreshViews();
	}

	public final void setRegion(final String regionId, final String regionName, final String regionBoundingBox) {
		selectedRegionId = regionId;
		selectedRegionName = regionName;
		selectedRegionBoundingBox = regionBoundingBox;
		refreshViews();
	}

	/**
	 * Refresh the views based on selection.
	 */
	protected abstract void refreshViews();

	protected String getCategoryPrompt() {
		// The TOUR tree asks for an activity; any other tree asks for a category.
		return getString((treeType == TreeType.TOUR) ? R.string.Aktivitaet_waehlen : R.string.Kategorie_waehlen);
	}

	protected int getSearchLabelRes() {
		return (treeType == TreeType.TOUR) ? R.string.Touren_finden : R.string.Finden;
	}

	protected void enableLocation() {
		if (listener != null) {
			listener.onEnableLocation();
		}
	}

	protected void disableLocation() {
		if (listener != null) {
			listener.onDisableLocation();
		}
	}

	protected void showCategoryPicker() {
		if (listener != null) {
			listener.onShowCategoryPicker(getCategoryPrompt(), treeType);
		}
	}

	protected void showRegionPicker() {
		if (listener != null) {
			listener.onShowRegionPicker(selectedCategoryIds, treeType, selectedRegionId);
		}
	}

	protected void onSearch(String searchString) {
		if (listener != null) {
			// The search string may be null, as on the ADAC page, and then only the selection
			// fields are used.
			listener.onSearch(searchString, selectedCategoryIds, selectedCategoryName, treeType, selectedRegionId, selectedRegionBoundingBox);
		}
	}
}
