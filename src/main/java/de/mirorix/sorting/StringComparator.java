/*
 * Compares strings after trimming them, using a German Collator at SECONDARY strength that is
 * created on first use and then kept. Case differences alone compare equal while accents still
 * count, so "alm" and " Alm" give 0. Both strings must be non-null because trim is called on them.
 */
package de.mirorix.sorting;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringComparator implements Comparator<String> {

	private Collator collator;
	
	@Override
	public int compare(String a, String b) {
		return compareStrings(a, b);
	}

	public int compareStrings(String a, String b) {
		a = a.trim();
		b = b.trim();
		
		if (collator == null) {
			collator = Collator.getInstance(Locale.GERMAN);
			collator.setStrength(Collator.SECONDARY);
		}
		
		return collator.compare(a, b);
	}
	
}
