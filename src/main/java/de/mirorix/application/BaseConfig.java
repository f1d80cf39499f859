/*
 * Reads configuration values from the app resources through the application context. The static
 * getters throw when a resource is missing, while getInteger and the instance getters fall back to
 * a default, null or false.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads configuration values from the app resources.
 */
public abstract class BaseConfig
{
	protected static Context getContext()
	{
		return MyApplication.getAppContext();
	}

	protected static Resources getResources()
	{
		return getContext().getResources();
	}

	/**
	 * @throws Resources.NotFoundException if the resource is missing
	 */
	protected static String getString(int id)
	{
		return getResources().getString(id);
	}

	protected static boolean getBoolean(int id)
	{
		return getResources().getBoolean(id);
	}

	protected static int getInteger(int id, int defaultValue)
	{
		try
		{
			return getResources().getInteger(id);
		}
		catch (Resources.NotFoundException e)
		{
			return defaultValue;
		}
	}

	/**
	 * A missing string reads as null, so subclasses can treat an unset option as absent.
	 */
	protected String getConfigString(int id)
	{
		try
		{
			return getString(id);
		}
		catch (Resources.NotFoundException e)
		{
			return null;
		}
	}

	protected boolean getConfigBoolean(int id)
	{
		try
		{
			return getBoolean(id);
		}
		catch (Resources.NotFoundException e)
		{
			return false;
		}
	}
}
