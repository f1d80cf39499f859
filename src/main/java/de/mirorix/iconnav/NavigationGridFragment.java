/*
 * Shows the children of the NavigationItem from the "navigation_properties" argument in a single
 * GridView, either as square icon tiles or as full-width list rows, chosen by the display mode. A
 * tapped position is looked up in the grid's adapter, and the item is passed to the hosting
 * activity, which must implement NavigationRouter.NavigationItemCallback.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;

/**
 * NavigationGridFragment
 */
public class NavigationGridFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private NavigationProperties properties;

	private NavigationRouter.NavigationItemCallback listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			properties = getArguments().getParcelable("navigation_properties");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GridView view = (GridView) inflater.inflate(R.layout.navigation_grid_adac_fragment, container, false);
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		view.setVerticalFadingEdgeEnabled(true);
		// The fading edge covers half of one icon, using the same size that IconNavUtils gives the
		// tiles.
		view.setFadingEdgeLength(IconNavUtils.getIconSize(getActivity()) / 2);

		if (properties.hasItem())
		{
			BaseAdapter adapter = null;
			// Any display mode other than the two handled leaves adapter null, so the grid stays
			// empty and gets no click listener.
			switch (properties.getDisplayMode())
			{
				case ICONGRIDADAC:
					adapter = new NavigationIconGridAdapter(getActivity(), properties.getItems());
					break;

				case ICONLISTADAC:
					adapter = new NavigationListAdapter(getActivity(), properties.getItems());
					break;
			}

			if (adapter != null)
			{
				view.setAdapter(adapter);
				view.setOnItemClickListener(this);
				adapter.notifyDataSetChanged();
			}
		}

		return view;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The cast throws a ClassCastException when the host does not implement the callback, so
		// every host activity must implement it.
		listener = (NavigationRouter.NavigationItemCallback) context;
	}

	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes the adapter's list, which is the same list that properties.getItems
		// returned when the view was created.
		NavigationItem item = (NavigationItem) parent.getAdapter().getItem(position);

		// inform listener about item selection
		if (listener != null)
		{
			listener.accept(item);
		}
	}
}
