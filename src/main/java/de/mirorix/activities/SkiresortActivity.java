package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.TreeType;

/**
 * The ski resorts: the list of DetailListTabActivity for the tree type SKIRESORT, with the snow
 * depth and last snowfall orders.
 */
public class SkiresortActivity extends DetailListTabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The header is set after DetailListTabActivity has built its screen.
		setHeader(NavigationExtras.headerTextFromResource(this, R.string.Skigebiete));
	}

	@Override
	protected TreeType getDefaultTreeType()
	{
		return TreeType.SKIRESORT;
	}
}
