/*
 * A BaseListAdapter that shows each region's name in the platform's simple one-line row.
 */
package de.mirorix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.Region;

/**
 * One row per region: its name.
 */
public class RegionAdapter extends BaseListAdapter<Region>
{
	private final BaseActivity activity;

	public RegionAdapter(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView when given; it is cast as a TextView, as this adapter only inflates
		// simple_list_item_1 rows.
		TextView view = (TextView) (convertView != null ? convertView
			: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(getItem(position).getName());
		return view;
	}
}
