/*
 * A list fragment on top of BaseFragment. The adapter is made in onCreate and attached to the list
 * in onActivityCreated, once the layout exists. A row tap passes the adapter's item at that
 * position to onRegionSelected, which does nothing unless a subclass overrides it.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.adapters.BaseListAdapter;

/**
 * A fragment whose layout holds a list (id android:id/list) filled by the adapter that
 * createAdapter makes; a tapped row goes to onRegionSelected.
 */
public abstract class BaseListFragment<T> extends BaseFragment
{
	private BaseListAdapter<T> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so createAdapter gets only the activity as its context.
		adapter = createAdapter(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onRegionSelected(adapter.getItem(position));
			}
		});
	}

	public ListView getListView()
	{
		return (ListView) getView().findViewById(android.R.id.list);
	}

	public BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}

	public void onRegionSelected(T item)
	{
	}

	protected abstract BaseListAdapter<T> createAdapter(Context context);
}
