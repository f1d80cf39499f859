/*
 * Shows the tours or points of interest of a DetailListTabActivity, sorted by the option this tab
 * was created with. onCreate reads the option from the arguments, and onViewCreated takes the
 * items the host has already loaded or shows progress until items come in later through setItems.
 * setItems copies and sorts the items, hides the progress and passes them to the base list. The
 * adapter binds the title, category and formatted description of each row, and a tap is passed to
 * the host's openDetails.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.adapter.BaseViewHolder;
import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.TourOrPoiFormatter;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One sort tab of DetailListTabActivity: the objects in the order of the tab's SortOption
 * (argument "IDetailListFragment-tabType"), each row with title, category and facts; a tap
 * opens the details.
 */
public class TourOrPoiListFragment extends RecyclerListFragment<TourOrPoi>
{
	/**
	 * Stays null when the fragment has no arguments, and then setItems keeps the order the items
	 * came in.
	 */
	private TourOrPoiListView.SortOption sortOption;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			sortOption = TourOrPoiListView.SortOption.fromString(getArguments().getString("IDetailListFragment-tabType"));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(R.string.Noch_keine_Eintraege);
		// Null when the host is another activity or has loaded nothing yet, so the progress stays
		// visible until some caller passes items to setItems.
		List<TourOrPoi> loaded = getActivity() instanceof DetailListTabActivity ? ((DetailListTabActivity) getActivity()).getItems() : null;
		if (loaded != null)
		{
			setItems(loaded);
		}
		else
		{
			setProgressVisible(true);
		}
	}

	@Override
	public void setItems(Collection<? extends TourOrPoi> items)
	{
		// The copy is sorted, so the caller's collection is never reordered.
		List<TourOrPoi> sorted = new ArrayList<TourOrPoi>(items);
		// With no option, or an option that gives no comparator, the copy keeps the incoming
		// order.
		Comparator<TourOrPoi> comparator = sortOption != null ? sortOption.createComparator() : null;
		if (comparator != null)
		{
			Collections.sort(sorted, comparator);
		}
		setProgressVisible(false);
		super.setItems(sorted);
	}

	@Override
	public void onItemEdit(TourOrPoi item)
	{
		// Taps do nothing in any other host activity.
		if (getActivity() instanceof DetailListTabActivity)
		{
			((DetailListTabActivity) getActivity()).openDetails(item);
		}
	}

	@Override
	protected ItemListAdapter<TourOrPoi> createAdapter(final Context context)
	{
		// Created once per adapter and shared by the rows bound through it.
		final TourOrPoiFormatter formatter = TourOrPoiFormatter.create(context);
		return new ItemListAdapter<TourOrPoi>(context)
		{
			@Override
			protected BaseViewHolder<TourOrPoi> createViewHolder(Context context, ViewGroup parent, int viewType)
			{
				return new BaseViewHolder<TourOrPoi>(R.layout.list_item_tour_or_poi, context, parent)
				{
					// A row may be bound again for another item, so all three texts are set on
					// every bind.
					@Override
					public void bind(TourOrPoi item, int position)
					{
						((TextView) getHolder().findView(R.id.list_item_title)).setText(item.getTitle());
						((TextView) getHolder().findView(R.id.list_item_category)).setText(item.getCategoryName());
						((TextView) getHolder().findView(R.id.list_item_description)).setText(formatter.describeWithStatus(item, true));
					}
				};
			}
		};
	}
}
