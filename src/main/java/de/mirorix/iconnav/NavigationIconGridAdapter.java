/*
 * Backs a GridView with one square tile per NavigationItem, sized by IconNavUtils.getIconSize,
 * each showing the item's icon and title. getView reuses a holder found on a recycled view through
 * BaseViewHolder.findHolder, or else creates an IconGridItemView and takes its root as the view,
 * then binds the item at that position. Each tile switches its title layout between defaults
 * captured at construction and expanded weights used for wrapped or empty titles.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendelix.framework.util.StringUtils;
import de.mirorix.adapter.BaseViewHolder;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.FontFitTextView;

import java.util.List;

public class NavigationIconGridAdapter extends BaseAdapter
{
	private Context context;
	private List<NavigationItem> items;
	/**
	 * A single LayoutParams instance, shared by every tile this adapter creates.
	 */
	private AbsListView.LayoutParams itemLayoutParams;

	/**
	 * Constructs a new NavigationIconGridAdapter
	 *
	 * @param c     The context
	 * @param items The navigation items to show
	 */
	public NavigationIconGridAdapter(Context c, List<NavigationItem> items)
	{
		this.context = c;
		this.items = items;

		int iconSize = IconNavUtils.getIconSize(c);
		this.itemLayoutParams = new AbsListView.LayoutParams(iconSize, iconSize);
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
		// Ids are just positions, so they change whenever the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		// When no holder is found, a new tile is created and v is replaced by its root view before
		// binding.
		BaseViewHolder holder = BaseViewHolder.findHolder(v, 0);

		if (holder == null)
		{
			holder = new IconGridItemView(context, parent, itemLayoutParams);
			v = holder.createView(0);
		}

		holder.bind(items.get(position), position);

		return v;
	}

	private class IconGridItemView extends BaseViewHolder<NavigationItem>
	{
		private LinearLayout rootLayout;
		private FontFitTextView titleView;
		private ImageView iconView;

		private float defaultWeightSum;
		private LinearLayout.LayoutParams defaultTitleParams;
		private LinearLayout.LayoutParams expandedTitleParams;

		public IconGridItemView(Context context, ViewGroup parent, AbsListView.LayoutParams params)
		{
			super(R.layout.navigation_grid_item, context, parent);

			this.rootLayout = (LinearLayout) getHolder().getRootView();
			this.rootLayout.setBackgroundResource(R.color.grid_background_selector_with_border);
			// A clickable root would consume the tap before the GridView's item click listener
			// could see it.
			this.rootLayout.setClickable(false);
			this.rootLayout.setLayoutParams(params);

			this.titleView = (FontFitTextView) getHolder().findView(R.id.gridItemTextView);
			this.titleView.setTextColor(FlavorConfig.getMapTheme().getTextColor());
			// The inflated defaults are captured once, so bind can restore them on a tile that an
			// earlier item had expanded.
			this.defaultWeightSum = rootLayout.getWeightSum();
			this.expandedTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9.0f);
			this.defaultTitleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			// When the title wraps, the callback switches the tile to weight sum 19 with the title
			// at weight 9.
			this.titleView.setMultilineListener(new FontFitTextView.MultilineListener()
			{
				@Override
				public void onMultilineChanged()
				{
					rootLayout.setWeightSum(19);
					titleView.setLayoutParams(expandedTitleParams);
				}
			});

			this.iconView = (ImageView) getHolder().findView(R.id.gridItemImageView);
		}

		@Override
		public void bind(NavigationItem item, int position)
		{
			// A non-empty title restores the default weights and resets the text size to the
			// fontfittextview_max dimension, undoing whatever a previous binding left on this
			// tile.
			if (StringUtils.isNotEmpty(item.getTitle()))
			{
				rootLayout.setWeightSum(defaultWeightSum);
				titleView.setLayoutParams(defaultTitleParams);
				// COMPLEX_UNIT_PX is used because getDimension already returns pixels.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.fontfittextview_max));
				titleView.setText(item.getRawTitle());
			}
			else
			{
				// An empty title clears the text of a previous binding, while the layout switches to
				// the expanded weights.
				titleView.setText(null);
				rootLayout.setWeightSum(11);
				titleView.setLayoutParams(expandedTitleParams);
			}
			iconView.setImageDrawable(item.getIcon());
		}
	}
}
