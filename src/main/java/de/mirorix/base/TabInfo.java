/*
 * Holds one tab's title, key, fragment class and fragment arguments. TabbedActivity.initTabs uses
 * them to create the tab's fragment and tags it with the key, so keys must differ within one
 * screen for findFragmentByTag to find each fragment.
 */
package de.mirorix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of a {@link TabbedActivity}: its title, key, fragment class and fragment arguments.
 */
public class TabInfo
{
	private final String title;
	private final String key;
	private final Class<? extends Fragment> fragmentClass;
	private final Bundle args;

	public TabInfo(String title, String key, Class<? extends Fragment> fragmentClass, Bundle args)
	{
		this.title = title;
		this.key = key;
		this.fragmentClass = fragmentClass;
		this.args = args;
	}

	public String getTitle()
	{
		return title;
	}

	public String getKey()
	{
		return key;
	}

	public Class<? extends Fragment> getFragmentClass()
	{
		return fragmentClass;
	}

	public Bundle getArgs()
	{
		return args;
	}
}
