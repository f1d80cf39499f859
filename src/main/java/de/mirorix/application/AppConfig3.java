package de.mirorix.application;

import android.net.Uri;

import de.mirorix.alpregio.Villach.R;

/**
 * The server endpoints of the app, from the config resource api_base_url.
 */
public class AppConfig3 extends BaseConfig
{
	/**
	 * Base URL of the platform and community API, ending with "/".
	 */
	public static String getBaseUrl()
	{
		return getString(R.string.api_base_url);
	}

	public static String getPlatformBaseUrl()
	{
		return getBaseUrl();
	}

	public static String getScheme()
	{
		return Uri.parse(getBaseUrl()).getScheme();
	}
}
