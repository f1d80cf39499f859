/*
 * Holds the item list and a selection set that stays in step with it. setItems and removeItems
 * drop selections of items that are gone, and switching selectable off clears them. Subclasses
 * turn taps into toggleSelection or listener calls.
 */
package de.mirorix.adapters;

import android.support.v7.widget.RecyclerView;

import de.mirorix.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the items of a list, the selected ones while the list is selectable, and the loading
 * state; reports taps to an {@link AdapterListener}.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>>
{
	public interface AdapterListener<T>
	{
		void onItemEdit(T item);

		void onItemDelete(T item);

		void onItemSelectionChanged(T item, boolean checked);
	}

	private final List<T> items = new ArrayList<T>();
	/**
	 * Insertion ordered, so getSelectedItems yields items in the order they were selected;
	 * membership relies on the items' equals and hashCode.
	 */
	private final Set<T> selectedItems = new LinkedHashSet<T>();
	private AdapterListener<T> listener;
	private boolean selectable;
	private boolean loading;

	public void setListener(AdapterListener<T> listener)
	{
		this.listener = listener;
	}

	protected AdapterListener<T> getListener()
	{
		return listener;
	}

	public void setItems(Collection<? extends T> newItems)
	{
		items.clear();
		if (newItems != null)
		{
			items.addAll(newItems);
		}
		// Keeps only the selections still in the new list: selected {a, b} with new items [b, c]
		// leaves {b}.
		selectedItems.retainAll(items);
		notifyDataSetChanged();
	}

	public List<T> getItems()
	{
		// The live list, not a copy; changes made through it do not notify the adapter.
		return items;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public Collection<T> getSelectedItems()
	{
		return selectedItems;
	}

	public void removeItems(Collection<T> removed)
	{
		items.removeAll(removed);
		selectedItems.removeAll(removed);
		notifyDataSetChanged();
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
		if (!selectable)
		{
			selectedItems.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	protected void toggleSelection(T item)
	{
		// add returns false when the item was already selected, which makes this a deselect;
		// checked then tells the listener the new state.
		boolean checked = selectedItems.add(item);
		if (!checked)
		{
			selectedItems.remove(item);
		}
		if (listener != null)
		{
			listener.onItemSelectionChanged(item, checked);
		}
	}

	public void setLoading(boolean loading)
	{
		// Does not notify the adapter; callers refresh the views themselves.
		this.loading = loading;
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Loading more while items are already shown.
	 */
	public boolean isPaging()
	{
		// Loading with three items shown counts as paging; loading with none counts as the first
		// load.
		return loading && !items.isEmpty();
	}
}
