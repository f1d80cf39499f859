/*
 * Backs a GridView with full-width rows whose height is the icon size, each row an
 * ADACSelectionView showing the item's title and icon. getView inflates a row only when no
 * convertView is given; it keeps the found ADACSelectionView in a ListItemHolder stored as the
 * row's tag and reuses that holder on recycled rows.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.ADACSelectionView;

import java.util.List;

public class NavigationListAdapter extends BaseAdapter
{
	private AbsListView.LayoutParams itemLayoutParams;
	private List<NavigationItem> items;
	private LayoutInflater inflater;

	/**
	 * Constructs a new NavigationListAdapter
	 */
	public NavigationListAdapter(Context c, List<NavigationItem> items)
	{
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		int iconSize = IconNavUtils.getIconSize(c);
		// The row fills the parent's width and is one icon size tall, so rows are as tall as the
		// tiles of the icon grid adapter.
		itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are just positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final NavigationItem item = items.get(position);

		ListItemHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.navigation_grid_submenu_item, null);
			// The row is not clickable, so taps reach the parent's item click listener.
			convertView.setClickable(false);
			convertView.setLayoutParams(itemLayoutParams);

			holder = new ListItemHolder();
			holder.selectionView = (ADACSelectionView) convertView.findViewById(R.id.gridItemSelectionView);

			// Recycled rows are later read back through getTag, so the tag must stay a
			// ListItemHolder.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ListItemHolder) convertView.getTag();
		}

		// A null title hides the text of a recycled view.
		holder.selectionView.setSelectionText(item.getTitle());

		holder.selectionView.getIconImageView().setImageDrawable(item.getIcon());

		return convertView;
	}

	private static class ListItemHolder
	{
		ADACSelectionView selectionView;
	}
}
