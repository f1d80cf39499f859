/*
 * A Parcelable bundle of what the navigation fragments need: the parent NavigationItem, a
 * NavigationLayout and the Configuration, set through setters that return this for chaining. The
 * getters derive the child items from the item, the display mode, flags and column count from the
 * layout, and landscape from the configuration. The fields are written to and read from a Parcel
 * in the same fixed order.
 */
package de.mirorix.iconnav;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.NavigationMode;
import de.mirorix.application.NavigationLayout;
import de.mirorix.navigation.NavigationItem;

import java.util.List;

/**
 * Navigation properties
 */
public class NavigationProperties implements Parcelable
{
	/**
	 * A raw Creator whose createFromParcel and newArray delegate to typed helpers, which build
	 * instances through the private Parcel constructor.
	 */
	public static final Creator<NavigationProperties> CREATOR = new Creator()
	{
		@Override
		public Object createFromParcel(Parcel source)
		{
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size)
		{
			return createArray(size);
		}

		public NavigationProperties fromParcel(Parcel source)
		{
			return new NavigationProperties(source);
		}

		public NavigationProperties[] createArray(int size)
		{
			return new NavigationProperties[size];
		}
	};

	private NavigationItem item;

	private NavigationLayout layout;

	private Configuration configuration;

	public NavigationProperties()
	{

	}

	/**
	 * Fields are read in the same order writeToParcel writes them; changing one order without the
	 * other would assign values to the wrong fields.
	 */
	private NavigationProperties(Parcel in)
	{
		item = in.readParcelable(NavigationItem.class.getClassLoader());
		layout = in.readParcelable(NavigationLayout.class.getClassLoader());
		configuration = in.readParcelable(Configuration.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(item, 0);
		dest.writeParcelable(layout, 0);
		dest.writeParcelable(configuration, 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public NavigationProperties setItem(NavigationItem item)
	{
		this.item = item;
		return this;
	}

	public NavigationProperties setLayout(NavigationLayout layout)
	{
		this.layout = layout;
		return this;
	}

	public NavigationProperties setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
		return this;
	}

	public boolean hasItem()
	{
		return item != null;
	}

	public NavigationItem getItem()
	{
		return item;
	}

	public List<NavigationItem> getItems()
	{
		// Throws NullPointerException when no item is set; hasItem is the check for that.
		return this.item.getChildren();
	}

	public NavigationLayout getLayout()
	{
		return layout;
	}

	/**
	 * This getter and every layout-based one below need layout to be set, or they throw
	 * NullPointerException.
	 */
	public int getColumnCount()
	{
		return layout.getStepCount();
	}

	public NavigationMode getDisplayMode()
	{
		return layout.getNavigationMode();
	}

	public boolean usesSelection()
	{
		return getDisplayMode().isSelectionEnabled();
	}

	public boolean usesTextOverlay()
	{
		return getDisplayMode().isTextOverlayEnabled();
	}

	public boolean isScrollable()
	{
		return layout.isAnimated();
	}

	public boolean isLandscape()
	{
		// A missing configuration counts as portrait.
		return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
