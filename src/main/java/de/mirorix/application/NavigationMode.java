package de.mirorix.application;

import android.content.res.Resources;

import de.mirorix.alpregio.Villach.R;

/**
 * The UI variant of the app, chosen by the config string navigation_mode: icon pages
 * (ICONGRID, the default), a plain list (LIST) or the ADAC grid and list layouts.
 */
public enum NavigationMode
{
	ICONGRID,
	LIST,
	ICONGRIDADAC,
	ICONLISTADAC;

	private static NavigationMode instance;

	public static NavigationMode getInstance()
	{
		// Resolved once and cached, so later changes to navigation_mode are not seen while the
		// process lives.
		if (instance == null)
		{
			try
			{
				// The string must match a constant name exactly, e.g. "LIST". Any other value, or
				// a missing string, falls back to ICONGRID.
				instance = valueOf(MyApplication.getAppString(R.string.navigation_mode));
			}
			catch (IllegalArgumentException | Resources.NotFoundException e)
			{
				instance = ICONGRID;
			}
		}
		return instance;
	}

	public boolean isSelectionEnabled()
	{
		return false;
	}

	public boolean isTextOverlayEnabled()
	{
		return this == LIST;
	}

	public boolean supportsAnimation()
	{
		return this == ICONGRID;
	}
}
