/*
 * Builds one page of a fixed icon grid. The items, row and column counts, icon size and background
 * travel through the arguments bundle made by newInstance. onCreateView slices the page's items
 * into rows of columnCount entries. buildRow lays out each row as a horizontal LinearLayout of
 * square cells and hides some cells in short rows, so that the remaining icons sit symmetrically.
 * Each filled cell carries its NavigationItem as a tag, and onClick passes that tag on. The
 * listener is not in the bundle, so a fragment the system recreates has none until setListener is
 * called again.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.views.FontFitTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid page
 */
public class NavigationGridPageFragment extends Fragment implements View.OnClickListener
{
	private int rowCount;
	private int columnCount;
	private int iconSize;
	private int backgroundColor;

	private List<NavigationItem> items;

	private NavigationRouter.NavigationItemCallback listener;

	/**
	 * elements must be an ArrayList because Bundle.putParcelableArrayList accepts only that type;
	 * every value except the listener survives recreation.
	 */
	public static NavigationGridPageFragment newInstance(ArrayList<NavigationItem> elements, int rowCount, int columnCount, int iconSize, int backgroundColor, NavigationRouter.NavigationItemCallback listener)
	{
		NavigationGridPageFragment fragment = new NavigationGridPageFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("bundle_elements", elements);
		args.putInt("bundle_rowcount", rowCount);
		args.putInt("bundle_columncount", columnCount);
		args.putInt("bundle_iconsize", iconSize);
		args.putInt("bundle_background_color", backgroundColor);
		fragment.setArguments(args);

		fragment.setListener(listener);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			this.rowCount = getArguments().getInt("bundle_rowcount");
			this.columnCount = getArguments().getInt("bundle_columncount");
			this.iconSize = getArguments().getInt("bundle_iconsize");
			this.items = getArguments().getParcelableArrayList("bundle_elements");
			this.backgroundColor = getArguments().getInt("bundle_background_color");
		}
	}

	public void setListener(NavigationRouter.NavigationItemCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.grid_page_fragment, container, false);

		int start;
		int end;
		List<NavigationItem> rowItems;
		View row;

		// Row i takes items from i*columnCount up to columnCount entries, clipped to the list
		// size; e.g. with 3 columns and 7 items, row 2 gets only index 6, and a row that starts
		// past the end gets an empty list but is still added.
		for (int i = 0; i < rowCount; i++)
		{
			start = i * columnCount;
			end = start + columnCount;

			// adjust icon limit if no enough items exists
			while (end > this.items.size())
			{
				end--;
			}

			// get items for row
			rowItems = new ArrayList<>();
			while (start < end)
			{
				rowItems.add(this.items.get(start++));
			}

			// Create an row, parent views are not necessary in this case
			row = buildRow(getActivity(), rowItems);
			root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		return root;
	}

	private View buildRow(final Context context, List<NavigationItem> items)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Retrieve spacing constants
		int spacing = context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing) / 2;
		int margin = context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);

		// Settings for first cell in row
		LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		firstParams.setMargins(margin, spacing, spacing, spacing);

		// Settings for in-between cells in row
		LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		middleParams.setMargins(spacing, spacing, spacing, spacing);

		// Settings for last cell in row
		LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		lastParams.setMargins(spacing, spacing, margin, spacing);

		// create horizontal root element for the row
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);

		// inflate navigation item views for each cell
		LinearLayout cellView;
		// All columnCount cells are inflated even for a short row, so every row keeps the same
		// width and cell positions; with a single column, index 0 picks firstParams.
		for (int i = 0; i < columnCount; i++)
		{
			cellView = (LinearLayout) inflater.inflate(R.layout.navigation_grid_item, null);
			cellView.setBackgroundColor(FlavorConfig.getMapTheme().getBackgroundColor());
			root.addView(cellView, (i == 0) ? firstParams : ((i == columnCount - 1) ? lastParams : middleParams));
		}

		// hide not necessary cells
		Set<Integer> hidden = new HashSet<>();
		if (columnCount == 3)
		{
			if (items.size() == 2)
			{
				hidden.add(1);
			}
			else if (items.size() == 1)
			{
				hidden.add(0);
				hidden.add(2);
			}
			else if (items.size() == 0)
			{
				hidden.add(0);
				hidden.add(1);
				hidden.add(2);
			}
		}
		else if (columnCount == 5)
		{
			if (items.size() == 4)
			{
				hidden.add(2);
			}
			else if (items.size() == 3)
			{
				hidden.add(1);
				hidden.add(3);
			}
			else if (items.size() == 2)
			{
				hidden.add(0);
				hidden.add(2);
				hidden.add(4);
			}
			else if (items.size() == 1)
			{
				hidden.add(0);
				hidden.add(1);
				hidden.add(3);
				hidden.add(4);
			}
			else if (items.size() == 0)
			{
				hidden.add(0);
				hidden.add(1);
				hidden.add(2);
				hidden.add(3);
				hidden.add(4);
			}
		}

		// define item layout params
		final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9.0f);

		// define icon counter
		int j = 0;

		// add navigation menu item for each cell
		for (int i = 0; i < columnCount; i++)
		{
			final LinearLayout cell = (LinearLayout) root.getChildAt(i);

			if (hidden.contains(i))
			{
				cell.setVisibility(View.INVISIBLE);
				j--;
			}
			else if (j < items.size())
			{
				NavigationItem current = items.get(j);

				// The page background resource replaces the theme colour set at inflation, but
				// only on filled cells; hidden and empty cells keep the theme colour.
				cell.setBackgroundResource(backgroundColor);
				cell.setTag(current);
				cell.setOnClickListener(this);

				// Set icon
				ImageView img = (ImageView) cell.findViewById(R.id.gridItemImageView);
				img.setImageDrawable(current.getIcon());

				// Set title
				final FontFitTextView title = (FontFitTextView) cell.findViewById(R.id.gridItemTextView);
				// When the title wraps to more lines, the cell's weight sum becomes 19 and the
				// title takes weight 9 of it through the shared textParams.
				title.setMultilineListener(new FontFitTextView.MultilineListener()
				{
					@Override
					public void onMultilineChanged()
					{
						cell.setWeightSum(19);
						title.setLayoutParams(textParams);
					}
				});
				title.setTextColor(FlavorConfig.getMapTheme().getTextColor());
				title.setText(current.getRawTitle());

				// This test uses getTitle while the text shown is getRawTitle; a null or blank
				// title gives weight sum 11 with title weight 9.
				if (current.getTitle() == null || current.getTitle().trim().equals(""))
				{
					cell.setWeightSum(11);
					title.setLayoutParams(textParams);
				}
			}

			j++;
		}

		return root;
	}

	@Override
	public void onClick(View v)
	{
		// Only filled cells have a tag and a click listener, so hidden and empty cells never reach
		// this point with a tag.
		if (v.getTag() != null)
		{
			NavigationItem item = (NavigationItem) v.getTag();

			// inform listener about item selection
			if (listener != null)
			{
				listener.accept(item);
			}
		}
	}
}
