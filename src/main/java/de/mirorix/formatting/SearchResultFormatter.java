/*
 * Formats a distance in meters by fetching the distance formatter for the kept context from the
 * factory on each call; the context is used only for that lookup.
 */
package de.mirorix.formatting;

import android.content.Context;

/**
 * Distances to search results, e.g. "150 m" or "1,2 km".
 */
public class SearchResultFormatter {

	private final Context context;

	private SearchResultFormatter(Context context) {
		this.context = context;
	}

	public static SearchResultFormatter create(Context context) {
		return new SearchResultFormatter(context);
	}

	public String format(float meters) {
		return FormatterFactory.forContext(context).getDistanceFormatter().format(meters);
	}
}
