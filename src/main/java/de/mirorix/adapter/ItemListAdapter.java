package de.mirorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.adapters.BaseRecyclerAdapter;

/**
 * Adapter whose rows are {@link BaseViewHolder}s: a tap edits (opens) the item, or toggles its
 * selection while the list is selectable; a long tap on an editable item deletes it.
 */
public abstract class ItemListAdapter<T> extends BaseRecyclerAdapter<T>
{
	private final Context context;

	public ItemListAdapter(Context context)
	{
		this.context = context;
	}

	protected abstract BaseViewHolder<T> createViewHolder(Context context, ViewGroup parent, int viewType);

	/**
	 * By default nothing is editable, so long taps are not consumed.
	 */
	protected boolean isItemEditable(T item)
	{
		return false;
	}

	@Override
	public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createViewHolder(context, parent, viewType);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder<T> holder, int position)
	{
		final T item = getItems().get(position);
		holder.bind(item, position);
		// Listeners are set on every bind so that a recycled row acts on its current item, not the
		// one it showed before.
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// While selectable, a tap only toggles the selection and never edits.
				if (isSelectable())
				{
					toggleSelection(item);
				}
				else if (getListener() != null)
				{
					getListener().onItemEdit(item);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (isItemEditable(item) && getListener() != null)
				{
					getListener().onItemDelete(item);
					return true;
				}
				// An unconsumed long tap is left to the view's default handling.
				return false;
			}
		});
	}
}
