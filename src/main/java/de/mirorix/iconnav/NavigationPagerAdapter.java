/*
 * Splits a list of navigation items into ViewPager pages of a fixed grid, each page a new
 * NavigationGridPageFragment. The constructor takes the column count from orientation, derives a
 * square icon size from the screen width and a row count from the available height, and then
 * computes the page count. The background colour and listener are copied into each page by
 * getItem, so the setters must be called before the pager asks for pages.
 */
package de.mirorix.iconnav;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for split-view navigation
 */
public class NavigationPagerAdapter extends FragmentStatePagerAdapter
{
	private int pageCount;
	private int rowCount;
	private int columnCount;
	private int iconSize;
	private int itemsPerPage;
	private int backgroundColor;

	private List<NavigationItem> items;

	private NavigationRouter.NavigationItemCallback listener;

	public NavigationPagerAdapter(FragmentManager fm, int pageTabHeight, List<NavigationItem> items, boolean landscape)
	{
		super(fm);
		this.items = items;

		this.columnCount = landscape ? 5 : 3;

		int itemMargin = MyApplication.getAppResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
		int margin = MyApplication.getAppResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		// Screen width minus both borders and the gaps between columns, divided by the column
		// count; e.g. width 1080, border 16 and spacing 8 with 3 columns give (1080 - (32 + 16)) /
		// 3 = 344.
		this.iconSize = (MyApplication.getAppResources().getDisplayMetrics().widthPixels - (2 * margin + (columnCount - 1) * itemMargin)) / columnCount;

		// A height of 0 gives room for exactly one row; otherwise e.g. 1000 / (8 + 344) = 2 rows.
		// The max keeps at least one row when the height is smaller than a single icon.
		int availableHeight = pageTabHeight != 0 ? pageTabHeight : iconSize + itemMargin;
		this.rowCount = Math.max(availableHeight / (itemMargin + iconSize), 1);

		this.itemsPerPage = rowCount * columnCount;
		// This is rounded-up division: 7 items at 6 per page give 1 page plus 1 for the remainder,
		// 2 in all; an empty list gives 0 pages.
		this.pageCount = items.size() / itemsPerPage;
		if (items.size() % itemsPerPage != 0)
		{
			this.pageCount++;
		}
	}

	public void setBackgroundColor(int resId)
	{
		this.backgroundColor = resId;
	}

	public void setListener(NavigationRouter.NavigationItemCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int page)
	{
		ArrayList<NavigationItem> elements = new ArrayList<>();

		// Page p covers up to itemsPerPage items starting at p*itemsPerPage, so the last page may
		// hold fewer.
		int index = page * itemsPerPage;
		while (index < items.size() && elements.size() < itemsPerPage)
		{
			elements.add(items.get(index++));
		}

		return NavigationGridPageFragment.newInstance(elements, rowCount, columnCount, iconSize, backgroundColor, listener);
	}

	@Override
	public int getCount()
	{
		return pageCount;
	}
}
