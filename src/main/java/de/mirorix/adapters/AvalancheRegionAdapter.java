/*
 * Gives ItemListAdapter a holder that fills list_item_avalanche_region from an AvalancheRegion.
 * Taps come from ItemListAdapter; isItemEditable is not overridden, so it returns false and a long
 * tap never reaches onItemDelete.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.adapter.BaseViewHolder;
import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.AvalancheReport;

/**
 * Rows of avalanche regions: the name, and the danger level when the region has a report.
 */
public class AvalancheRegionAdapter extends ItemListAdapter<AvalancheReport.AvalancheRegion>
{
	public AvalancheRegionAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected BaseViewHolder<AvalancheReport.AvalancheRegion> createViewHolder(Context context, ViewGroup parent, int viewType)
	{
		return new BaseViewHolder<AvalancheReport.AvalancheRegion>(R.layout.list_item_avalanche_region, context, parent)
		{
			@Override
			public void bind(AvalancheReport.AvalancheRegion region, int position)
			{
				((TextView) getHolder().findView(R.id.avalanche_region_name)).setText(region.getName());
				TextView level = (TextView) getHolder().findView(R.id.avalanche_region_level);
				// Text and visibility are both set on each bind because holders are reused.
				// Otherwise a row first bound to a region with details, then to one without, would
				// keep the old level.
				level.setText(region.hasDetails() ? getContext().getString(R.string.avalanche_danger_level, region.getDangerLevel()) : null);
				level.setVisibility(region.hasDetails() ? View.VISIBLE : View.GONE);
			}
		};
	}
}
