package de.mirorix.filter;

import de.mirorix.objects.TreeType;

/**
 * The host of a WwFilterFragment: it picks categories and regions and runs the search.
 */
public interface FilterFragmentListener {

	void onResetFilter();

	void onEnableLocation();

	void onDisableLocation();

	void onShowCategoryPicker(String prompt, TreeType treeType);

	void onShowRegionPicker(String categoryIds, TreeType treeType, String regionId);

	/**
	 * Gets the whole search state at once: text, category, tree type and region with its bounding
	 * box.
	 */
	void onSearch(String text, String categoryIds, String categoryName, TreeType treeType, String regionId, String regionBoundingBox);
}
