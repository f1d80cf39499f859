package de.mirorix.application;

/**
 * Lists without winter or season filter.
 */
public class DefaultListConfig implements ListConfig
{
	/**
	 * Both filters are off, so hasCategoryIds never falls back to the winter category ids.
	 */
	@Override
	public boolean isWinterFilterEnabled()
	{
		return false;
	}

	@Override
	public boolean isSeasonFilterEnabled()
	{
		return false;
	}
}
