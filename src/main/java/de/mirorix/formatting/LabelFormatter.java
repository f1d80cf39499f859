package de.mirorix.formatting;

import android.content.Context;

/**
 * Formatter of labels; the factory hands it out.
 */
public class LabelFormatter {

	public static LabelFormatter create(Context context) {
		// Returns a new instance on each call; the context is not used.
		return new LabelFormatter();
	}
}
