package de.mirorix.application;

/**
 * The theme as the navigation screens and the map markers use it. Getters return resource ids,
 * except getTextColor, which returns a resolved colour.
 */
public interface MapTheme extends AppTheme
{
	int getBackgroundColor();

	int getPageBackgroundColor();

	int getTransparentBackgroundColor();

	/**
	 * Unlike the other getters, this returns a resolved colour value rather than a resource id, so
	 * it must not be resolved again.
	 */
	int getTextColor();

	int getPrimaryColorRes();

	int getSecondaryColorRes();

	int getEvenItemColor();

	int getOddItemColor();
}
