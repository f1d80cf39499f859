/*
 * Orders TourOrPoi items by a date string that the factory picks: inspection day, start of the
 * first next date, or last snowfall. Each factory sets the extractor and the descending flag.
 * compareDates parses both strings with one fixed pattern and passes the Date values to
 * compareDateValues. A string that is null or fails to parse becomes a null date and sorts last.
 */
package de.mirorix.sorting;

import de.mirorix.objects.TourOrPoi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class PoiDateComparator implements Comparator<TourOrPoi> {

	private interface DateExtractor {
		public String extract(TourOrPoi poi);
	}
	
	/**
	 * Each comparator has its own SimpleDateFormat. parse(String) ignores any text after the
	 * seconds, such as a zone suffix.
	 */
	private SimpleDateFormat dateFormat;
	
	private DateExtractor extractor;
	private boolean descending;
	
	private PoiDateComparator() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
	}
	
	public static PoiDateComparator byInspectionDate() {
		PoiDateComparator comparator = new PoiDateComparator();
		comparator.extractor = new DateExtractor() {
			@Override
			public String extract(TourOrPoi poi) {
				return poi.getDayOfInspection();
			}
		};
		return comparator;
	}
	
	public static PoiDateComparator byNextDate() {
		PoiDateComparator comparator = new PoiDateComparator();
		// descending makes the next date sort ascending, because compareDateValues otherwise
		// sorts newest first.
		comparator.descending = true;
		comparator.extractor = new DateExtractor() {
			@Override
			public String extract(TourOrPoi poi) {
				// Uses the start time of the first next date; an item with no dates gives null and
				// sorts last.
				return poi.hasNextDates() ? poi.getNextDates().get(0).getTimeFrom() : null;
			}
		};
		return comparator;
	}
	
	public static PoiDateComparator bySnowfallDate() {
		PoiDateComparator comparator = new PoiDateComparator();
		comparator.extractor = new DateExtractor() {
			@Override
			public String extract(TourOrPoi poi) {
				// Gives null when either the ski resort or its snow data is missing.
				return poi.getSkiresort() == null || poi.getSkiresort().getSnow() == null ? 
						null :
						poi.getSkiresort().getSnow().getLastSnowfall();
			}
		};
		return comparator;
	}
	
	@Override
	public int compare(TourOrPoi a, TourOrPoi b) {
		return compareDates(a, b);
	}
	
	public int compareDates(TourOrPoi a, TourOrPoi b) {
		Date dateA = null, dateB = null;
		String dateStringA, dateStringB;
		
		dateStringA = extractor.extract(a);
		if (dateStringA != null) {
			try {
				// On a ParseException the stack trace is printed and the date stays null, so the
				// item sorts as undated.
				dateA = dateFormat.parse(dateStringA);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		dateStringB = extractor.extract(b);
		if (dateStringB != null) {
			try {
				dateB = dateFormat.parse(dateStringB);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return compareDateValues(dateA, dateB);
	}
	
	/**
	 * Newer dates come first (older ones with the descending flag) and missing dates sort last;
	 * the descending flag does not change where missing dates go.
	 */
	private int compareDateValues(Date a, Date b) {
		if (b != null && a != null) {
			// Example: with descending false and a newer than b, b.compareTo(a) is negative, so a
			// comes first.
			return (descending) ? a.compareTo(b) : b.compareTo(a);
		} else if (a != null) {
			return -1;
		} else if (b != null) {
			return 1;
		} else {
			return 0;	
		}
	}
	
}
