/*
 * Builds the filter page for the ICONGRIDADAC navigation mode: a selection list of the leaf
 * categories of the current tree type, a region field that opens the region picker, and an OK
 * button that starts a search. The chosen category is kept in the base class fields. Each
 * selection in the list reaches onSelectionChanged, which takes the id after the last slash of the
 * item URI and passes it with the title to setCategory. resetFilter touches the selection list, so
 * it needs onCreateView to have run first.
 */
package de.mirorix.filter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.util.AppLog;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.Category;
import de.mirorix.objects.TreeType;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.BaseSelectionView.AdacSelectionListener;

import java.util.List;
import java.util.Locale;

/**
 * WW Filter page for the ADAC flavor.
 */

public class AdacWwFilterFragment extends WwFilterFragment implements AdacSelectionListener {

	private ADACSelectionView whatSelectionView;
	private ADACSelectionView whereSelectionView;

	public AdacWwFilterFragment() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_adac_ww_filter, container, false);
		// Only the landscape layout gets the separate background colour; portrait keeps the one
		// from the layout file.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setBackgroundResource(R.color.landscape_background_color);
		}

		whatSelectionView = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_what);
		// treeType was set from the arguments in the base class onCreate, which runs before
		// onCreateView.
		NavigationItem navigationMenu = buildNavigationMenu(treeType);
		whatSelectionView.setNavigationMenu(navigationMenu);
		whatSelectionView.setSelectionListener(this);
		// This must come after setSelectionListener, so the initial selection can go through
		// onSelectionChanged and store the category.
		selectInitialItem(navigationMenu);

		whereSelectionView = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_where);
		whereSelectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showRegionPicker();
			}
		});

		// Here this only updates the region text; it must run after whereSelectionView is
		// assigned, or its null check skips the update.
		refreshViews();

		ADACTextButton okButton = (ADACTextButton) view.findViewById(R.id.fragment_adac_ww_filter_button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Null means no free text, so the search uses only the stored category and region.
				onSearch(null);
			}
		});

		return view;
	}

	private void selectInitialItem(NavigationItem navigationMenu) {
		if (selectedCategoryIds != null && selectedCategoryName != null) {
			int index = 0;
			for (NavigationItem item : navigationMenu.getChildren()) {
				if (item.getTitle().equals(selectedCategoryName)) {
					String uri = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
					if (uri.equals(selectedCategoryIds)) {
						whatSelectionView.setSelectedItemIndex(index);
						return;
					}
				}
				index++;
			}
		}

		// Select the first item by default.
		whatSelectionView.setSelectedItemIndex(0);
	}

	private NavigationItem buildNavigationMenu(TreeType treeType) {
		ApiManager api = ApiManager.getInstance(getActivity());
		List<Category> categories = api.getCategories(treeType);

		List<Category> leaves = Category.getLeaves(categories);
		AppLog.debug(getClass(), leaves.size() + " leaves");
		NavigationItem tours = new NavigationItem("Tours", "submenu://" + leaves.size());

		for (Category leaf : leaves) {
			AppLog.debug(getClass(), "Child: " + leaf.getName() + " " + leaf.getIconName());
			// A fixed locale for lowercasing keeps the tree segment from depending on the device
			// language.
			String uri = String.format("shortcut://%s/%s", treeType.name().toLowerCase(Locale.GERMAN), leaf.getId());
			tours.addChild(new NavigationItem(leaf.getName(), uri, leaf.getIconName()));
		}

		return tours;
	}

	@Override
	public void resetFilter() {
		super.resetFilter();
		// Runs after the base reset has notified the listener and puts the list back on its first
		// entry.
		whatSelectionView.setSelectedItemIndex(0);
	}

	@Override
	public void refreshViews() {
		// Null during onCreateView, because the initial selection calls setCategory, and so this
		// method, before whereSelectionView is assigned.
		if (whereSelectionView != null) {
			// The region name is shown only when both the id and the name are set; otherwise the
			// prompt text is shown.
			if (selectedRegionName != null && selectedRegionId != null) {
				whereSelectionView.setSelectionText(selectedRegionName);
			} else {
				whereSelectionView.setSelectionText(getString(R.string.Region_waehlen));
			}
		}
	}

	@Override
	public void onSelectionChanged(final int position, final NavigationItem item) {
		AppLog.debug(getClass(), "Index: " + position + ". Item: " + item.getTitle());
		String ids = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
		setCategory(ids, item.getTitle());
	}
}
