/*
 * Builds the default filter page: a free-text field, buttons that open the category and region
 * pickers, a toggle for using the device position as region, and a find button. refreshViews
 * writes the shared selection fields into the button labels, the position toggle and the search
 * hint. It clears any half-set pair, so a category or region counts only when both its id and its
 * name exist. The find button is enabled when a category is chosen or the text field holds
 * non-blank text.
 */
package de.mirorix.filter;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.views.ClearableEditText;

public class DefaultWwFilterFragment extends WwFilterFragment {

	//
	// Member variables.
	//

	private ClearableEditText searchField;

	private Button whatButton;
	private Button whereButton;
	private Button findButton;
	private ImageButton positionButton;

	/**
	 * Default constructor.
	 */
	public DefaultWwFilterFragment() {
		super();
	}

	//
	// Fragment lifecycle methods.
	//

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_ww_filter, container, false);

		searchField = (ClearableEditText) view.findViewById(R.id.ww_filter_edittext);
		searchField.setListener(new ClearableEditText.Listener() {
			@Override
			public void onClear() {
				// Once the text is cleared, the button may only stay enabled if a category is
				// selected, so its state is worked out again.
				updateFindButton();
			}

			@Override
			public void onSubmit(final IBinder windowToken, final String text, final String payload) {
				// Hides the keyboard first so the search results are not covered by it.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);

				onSearch(getSearchText());
			}

			@Override
			public void onFocusChanged(final IBinder windowToken, final String text) {
			}
		});

		whatButton = (Button) view.findViewById(R.id.ww_filter_btn_what);
		whatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showCategoryPicker();
			}
		});

		whereButton = (Button) view.findViewById(R.id.ww_filter_btn_where);
		whereButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showRegionPicker();
			}
		});

		findButton = (Button) view.findViewById(R.id.ww_filter_btn_find);
		findButton.setText(getSearchLabelRes());
		// Starts disabled; refreshViews below sets the real state once all views exist.
		findButton.setEnabled(false);
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onSearch(getSearchText());
			}
		});

		positionButton = (ImageButton) view.findViewById(R.id.ww_filter_btn_use_position);
		positionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The tag records whether position mode is on and is written by refreshViews; a
				// missing tag counts as off.
				if (positionButton.getTag() != null && (Boolean) positionButton.getTag()) {
					disableLocation();
				} else {
					enableLocation();
				}
			}
		});

		// Must come after every view field is assigned, since refreshViews touches the search
		// field and all four buttons.
		refreshViews();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// "useUserLocationAsRegion" is the region id used for position mode; if the device went
		// offline meanwhile, that mode is switched off through the listener.
		if ("useUserLocationAsRegion".equals(selectedRegionId)) {
			if (!ConnectivityUtil.isOnline(getContext())) {
				disableLocation();
			}
		}
	}

	@Override
	public void resetFilter() {
		super.resetFilter();
		searchField.clear();
	}

	/**
	 * Refresh the views based on selection.
	 */
	@Override
	public void refreshViews() {
		updateFindButton();

		if (selectedCategoryIds != null && selectedCategoryName != null) {
			whatButton.setText(selectedCategoryName);
		} else {
			// Clears a half-set pair so later checks and the hint treat the category as not
			// chosen.
			selectedCategoryIds = null;
			selectedCategoryName = null;
			whatButton.setText(getCategoryPrompt());
		}

		if (selectedRegionId != null && selectedRegionName != null) {
			whereButton.setText(selectedRegionName);
			// The selected icon and a true tag mark position mode, which the position button's
			// click handler reads to decide between turning it on and off.
			if (selectedRegionId.equals("useUserLocationAsRegion")) {
				positionButton.setImageResource(R.drawable.img_icon_position_sel);
				positionButton.setTag(true);
			} else {
				positionButton.setImageResource(R.drawable.img_icon_position);
				positionButton.setTag(false);
			}
		} else {
			selectedRegionId = null;
			selectedRegionName = null;
			whereButton.setText(R.string.Region_waehlen);
			positionButton.setTag(false);
			positionButton.setImageResource(R.drawable.img_icon_position);
		}

		// The hint names whatever is chosen; e.g. category "Hiking" and region "Tyrol" give the
		// Suche text, the in text, then "Hiking / Tyrol".
		if (selectedCategoryName != null && selectedRegionName != null) {
			searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + selectedCategoryName +
					" / " + selectedRegionName);
		} else if (selectedCategoryName != null) {
			searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + selectedCategoryName);
		} else if (selectedRegionName != null) {
			searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + selectedRegionName);
		} else {
			searchField.setHint(getString(R.string.Volltextsuche));
		}
	}

	private String getSearchText() {
		// Before onCreateView the field is null, which counts as empty text.
		String searchText = searchField != null ? searchField.getText() : "";
		// Returns the trimmed text, or null when it is blank; e.g. "  lake " gives "lake" and "
		// " gives null.
		return (searchText.trim().length() > 0) ? searchText.trim() : null;
	}

	private void updateFindButton() {
		// A category counts only when both its ids and its name are set; non-blank text alone is
		// also enough.
		boolean enabled = selectedCategoryIds != null && selectedCategoryName != null;
		enabled = enabled || (getSearchText() != null);
		findButton.setEnabled(enabled);
	}
}
