/*
 * Supplies the rows of a recycler list of navigation items, each row showing a title plus edit and
 * delete icons whose clicks go to the NavigationItemActionListener given to the constructor.
 * createViewHolder makes an EditableItemView per row, and bind fills it from the item and its
 * position. isItemEditable tells the base adapter which items count as editable, judged from the
 * item's URI. When showEditControls is set, items that have an icon also show it, scaled, to the
 * left of the title.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;
import de.mirorix.adapter.BaseViewHolder;
import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.helper.ItemIcon;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.BasketType;

/**
 * Adapter for EditableItemView
 */
public class NavigationEditableListAdapter extends ItemListAdapter<NavigationItem>
{
	/**
	 * When true, bind draws the item's icon at the left of the title; when false, every row is
	 * text only.
	 */
	private boolean showEditControls;

	private NavigationItemActionListener listener;

	public NavigationEditableListAdapter(Context context, boolean showEditControls, NavigationItemActionListener listener)
	{
		super(context);

		this.showEditControls = showEditControls;
		this.listener = listener;
	}

	@Override
	protected BaseViewHolder<NavigationItem> createViewHolder(Context context, ViewGroup parent, int viewType)
	{
		return new EditableItemView(context, parent, listener);
	}

	@Override
	protected boolean isItemEditable(NavigationItem item)
	{
		return item != null && BasketType.isCustom(item.getUri().replace("menu://favourites/", ""));
	}

	/**
	 * Editable item view
	 */
	private class EditableItemView extends BaseViewHolder<NavigationItem>
	{
		private TextView titleView;
		private ImageView editIcon;
		private ImageView deleteIcon;

		/**
		 * May be null, in which case the edit and delete icons do nothing when tapped.
		 */
		private NavigationItemActionListener listener;

		public EditableItemView(Context context, ViewGroup parent, NavigationItemActionListener listener)
		{
			super(R.layout.navigation_list_item, context, parent);

			this.titleView = (TextView) getHolder().findView(R.id.navigation_list_item_title);
			this.titleView.setTextColor(FlavorConfig.getMapTheme().getTextColor());
			this.editIcon = (ImageView) getHolder().findView(R.id.navigation_list_item_edit);
			this.editIcon.setImageDrawable(new ItemIcon(R.drawable.ic_material_edit_white));
			this.deleteIcon = (ImageView) getHolder().findView(R.id.navigation_list_item_delete);
			this.deleteIcon.setImageDrawable(new ItemIcon(R.drawable.ic_material_delete_white));
			this.listener = listener;
		}

		@Override
		public void bind(final NavigationItem item, int position)
		{
			titleView.setText(item.getTitle());

			// The else branch clears the compound drawables so that a recycled row does not keep
			// the icon of the item it showed before.
			if (showEditControls && item.hasIcon())
			{
				// setCompoundDrawables draws with the drawable's current bounds rather than its
				// intrinsic size, so the scaling step has to run before it.
				DisplayUtils.scaleDrawable(getContext(), item.getIcon(), 35);
				titleView.setCompoundDrawables(item.getIcon(), null, null, null);
			}
			else
			{
				titleView.setCompoundDrawables(null, null, null, null);
			}

			// Listeners are replaced on every bind, so a recycled row always reports the item it
			// currently shows, not the one it was created for.
			editIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
					{
						listener.onEdit(item);
					}
				}
			});

			deleteIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
					{
						listener.onDelete(item);
					}
				}
			});

			// The background depends on the position through FlavorConfig.getMarkerColor, so it is
			// set on each bind instead of once in the constructor.
			getHolder().getRootView().setBackgroundResource(FlavorConfig.getMarkerColor(position));
		}
	}
}
