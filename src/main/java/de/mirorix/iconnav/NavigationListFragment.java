/*
 * Lists the children of the "navigation_properties" item in a RecyclerListFragment, using
 * NavigationEditableListAdapter for the rows. The host activity must implement
 * NavigationItemCallback and may also implement NavigationItemActionListener. Edit and delete
 * clicks go through an adapter listener that forwards them only while a host is attached.
 * onItemEdit, called by the base class, also routes the item to the navigation callback.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.application.FlavorConfig;
import de.mirorix.fragments.RecyclerListFragment;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;

/**
 * Fragment to display navigation items in a list.
 */
public class NavigationListFragment extends RecyclerListFragment<NavigationItem>
{
	private NavigationProperties properties;

	private NavigationRouter.NavigationItemCallback listener;

	private NavigationItemActionListener itemActionListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The properties must be read before super.onCreate, which creates the adapter.
		if (getArguments() != null)
		{
			this.properties = getArguments().getParcelable("navigation_properties");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Without the "navigation_properties" argument, no items are set; setItems needs the view.
		if (this.properties != null)
		{
			setItems(properties.getItems());
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The navigation callback is required, and the cast throws if it is missing; the action
		// listener is optional and stays null when the host lacks it.
		listener = (NavigationRouter.NavigationItemCallback) context;
		if (context instanceof NavigationItemActionListener)
		{
			itemActionListener = (NavigationItemActionListener) context;
		}
	}

	@Override
	public void onDetach()
	{
		listener = null;
		itemActionListener = null;
		super.onDetach();
	}

	@Override
	public void onItemEdit(NavigationItem item)
	{
		super.onItemEdit(item);

		if (listener != null)
		{
			listener.accept(item);
		}
	}

	@Override
	protected ItemListAdapter<NavigationItem> createAdapter(Context context)
	{
		// Icons next to titles appear only when the display mode enables text overlay, and never
		// when properties is null. The anonymous listener reads itemActionListener at click time,
		// so clicks while detached are dropped and a later attach is used without a new adapter.
		return new NavigationEditableListAdapter(context, this.properties != null && this.properties.usesTextOverlay(),
				new NavigationItemActionListener()
				{
					@Override
					public void onEdit(NavigationItem item)
					{
						if (itemActionListener != null)
						{
							itemActionListener.onEdit(item);
						}
					}

					@Override
					public void onDelete(NavigationItem item)
					{
						if (itemActionListener != null)
						{
							itemActionListener.onDelete(item);
						}
					}
				});
	}

	@Override
	protected int getDividerColor()
	{
		// The theme's submenu divider colour is used whenever properties exist; otherwise the base
		// class colour is used.
		return this.properties != null ? FlavorConfig.getMapTheme().getSubmenuDividerColor() : super.getDividerColor();
	}
}
