/*
 * Ranks geocoder regions for a search query. The constructor lowercases the query once in the
 * default locale. The ranking steps, in order: exact name match, name prefix, name word match,
 * prefix then word match in the geocoder result, higher level, and finally the name through
 * StringComparator. A pair goes to a later step only when both items tie on the earlier one.
 */
package de.mirorix.sorting;

import de.mirorix.objects.GeocoderRegion;

import java.util.Comparator;
import java.util.Locale;

public class RegionComparator implements Comparator<GeocoderRegion> {

	private String query;
	private StringComparator stringComparator;

	@Override
	public int compare(GeocoderRegion a, GeocoderRegion b) {
		return compareRegions(a, b);
	}

	public RegionComparator(String query) {
		if (query != null) {
			this.query = query.toLowerCase(Locale.getDefault());
		}

		stringComparator = new StringComparator();
	}

	// Exact name matches first, then prefix and word matches, then higher levels, then by name
	public int compareRegions(GeocoderRegion a, GeocoderRegion b) {
		int result = -1;

		if (isExactMatch(a.getName()) && !isExactMatch(b.getName())) {
			result = -1;
		} else if (!isExactMatch(a.getName()) && isExactMatch(b.getName())) {
			result = 1;
		} else if (isPrefixMatch(a.getName()) && !isPrefixMatch(b.getName())) {
			result = -1;
		} else if (!isPrefixMatch(a.getName()) && isPrefixMatch(b.getName())) {
			result = 1;
		} else if (isWordMatch(a.getName()) && !isWordMatch(b.getName())) {
			result = -1;
		} else if (!isWordMatch(a.getName()) && isWordMatch(b.getName())) {
			result = 1;
		} else if (isPrefixMatch(a.getGeocoderResult()) && !isPrefixMatch(b.getGeocoderResult())) {
			result = -1;
		} else if (!isPrefixMatch(a.getGeocoderResult()) && isPrefixMatch(b.getGeocoderResult())) {
			result = 1;
		} else if (isWordMatch(a.getGeocoderResult()) && !isWordMatch(b.getGeocoderResult())) {
			result = -1;
		} else if (!isWordMatch(a.getGeocoderResult()) && isWordMatch(b.getGeocoderResult())) {
			result = 1;
		} else if (a.getLevel() > b.getLevel()) {
			result = -1;
		} else if (a.getLevel() < b.getLevel()) {
			result = 1;
		} else {
			result = stringComparator.compareStrings(a.getName(), b.getName());
		}

		return result;
	}

	private boolean isExactMatch(String name) {
		// Both sides are lowercased in the default locale, so matching ignores case.
		return name.toLowerCase(Locale.getDefault()).equals(query);
	}

	private boolean isPrefixMatch(String name) {
		return name.toLowerCase(Locale.getDefault()).startsWith(query);
	}

	/**
	 * Matches the query after or before a space or hyphen, or at the end of the name. Example:
	 * query "berg" matches "Alt Berg", "Berg-Nord" and "Oberberg".
	 */
	private boolean isWordMatch(String name) {
		name = name.toLowerCase(Locale.getDefault());

		return (name.contains(" " + query) || name.contains(query + " ") || name.contains("-" + query)
				|| name.contains(query + "-") || name.endsWith(query));
	}

}
