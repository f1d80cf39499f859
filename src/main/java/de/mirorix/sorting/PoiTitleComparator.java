/*
 * Orders TourOrPoi items by trimmed title, using a German Collator at SECONDARY strength that is
 * created on the first comparison of two present titles. Items with no title sort after titled
 * ones.
 */
package de.mirorix.sorting;

import de.mirorix.objects.TourOrPoi;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PoiTitleComparator implements Comparator<TourOrPoi> {

	private Collator collator;

	@Override
	public int compare(TourOrPoi a, TourOrPoi b) {
		return compareTitles(a, b);
	}

	public int compareTitles(TourOrPoi a, TourOrPoi b) {
		// The starting 1 covers a null title with a non-null one, which puts the untitled item
		// after; two nulls give 0 and a null second title gives -1.
		int result = 1;

		String titleA = a.getTitle();
		String titleB = b.getTitle();

		if (titleA == null && titleB == null)
			result = 0;

		if (titleA != null) {
			if (titleB == null) {
				result = -1;
			} else {
				titleA = titleA.trim();
				titleB = titleB.trim();

				if (collator == null) {
					collator = Collator.getInstance(Locale.GERMAN);
					collator.setStrength(Collator.SECONDARY);
				}
				return collator.compare(titleA, titleB);
			}
		}

		return result;
	}

}
