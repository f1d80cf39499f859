/*
 * Orders Named items by getName through a shared StringComparator. That comparator trims the names
 * and ignores case differences alone, so names must be non-null.
 */
package de.mirorix.sorting;

import java.util.Comparator;

public class NameComparator<T extends NameComparator.Named> implements Comparator<T> {

	public static interface Named {
		public String getName();
	}

	private static final StringComparator stringComparator = new StringComparator();

	@Override
	public int compare(T a, T b) {
		return compareNames(a, b);
	}

	public int compareNames(Named a, Named b) {
		return stringComparator.compareStrings(a.getName(), b.getName());
	}

}
