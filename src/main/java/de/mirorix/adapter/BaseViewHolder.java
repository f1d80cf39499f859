package de.mirorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.views.DialogViewContainer;

/**
 * A list row: inflates its layout once and binds one item at a time. It also serves plain
 * adapters, which keep the holder as the tag of the row view.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
{
	private final Context context;
	private final DialogViewContainer holder;

	public BaseViewHolder(int layoutRes, Context context, ViewGroup parent)
	{
		// Inflated against the parent for its layout params but not attached; the list attaches
		// the row itself.
		super(LayoutInflater.from(context).inflate(layoutRes, parent, false));
		this.context = context;
		this.holder = new DialogViewContainer(itemView);
	}

	public DialogViewContainer getHolder()
	{
		return holder;
	}

	public Context getContext()
	{
		return context;
	}

	public abstract void bind(T item, int position);

	/**
	 * The row view, tagged with this holder so that findHolder finds it again.
	 */
	public View createView(int viewType)
	{
		itemView.setTag(this);
		return itemView;
	}

	public static BaseViewHolder findHolder(View view, int viewType)
	{
		// A null view, or one tagged with anything else, gives null.
		return view != null && view.getTag() instanceof BaseViewHolder ? (BaseViewHolder) view.getTag() : null;
	}
}
