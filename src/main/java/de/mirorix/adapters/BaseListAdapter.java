/*
 * Keeps its own list of items for a BaseAdapter; subclasses supply getView.
 */
package de.mirorix.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
	private final List<T> items = new ArrayList<T>();

	public void setItems(List<T> newItems)
	{
		// The items are copied in, so later changes to the caller's list are not seen; null
		// empties the adapter.
		items.clear();
		if (newItems != null)
		{
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public T getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
