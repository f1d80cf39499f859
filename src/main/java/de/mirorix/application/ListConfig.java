package de.mirorix.application;

/**
 * Which season filters the lists offer.
 */
public interface ListConfig
{
	/**
	 * Whether the lists offer a filter for winter content.
	 */
	boolean isWinterFilterEnabled();

	boolean isSeasonFilterEnabled();
}
