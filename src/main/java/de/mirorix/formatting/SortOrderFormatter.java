package de.mirorix.formatting;

import android.content.Context;

/**
 * Formatter of sort orders; the factory hands it out.
 */
public class SortOrderFormatter {

	public static SortOrderFormatter create(Context context) {
		// Returns a new instance on each call; the context is not used.
		return new SortOrderFormatter();
	}
}
