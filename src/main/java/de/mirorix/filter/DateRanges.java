package de.mirorix.filter;

import com.zendelix.util.Units;

import java.util.Calendar;

/**
 * Date range utilities.
 */

public final class DateRanges {

	private static Calendar startOfDay(long millis) {
		// The current time only matters in the two moments before setTimeInMillis, when the
		// calendar is created and cloned.
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar;
	}

	public static long todayStart() {
		return startOfDay(System.currentTimeMillis()).getTimeInMillis();
	}

	public static long tomorrowStart() {
		return todayStart() + Units.getInstance().daysToMillis(1.0);
	}

	public static long saturdayStart() {
		Calendar calendar = startOfDay(todayStart());
		// This moves back to the Monday of the week, whatever day the locale's week starts on.
		// Adding five days reaches Saturday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return calendar.getTimeInMillis() + Units.getInstance().daysToMillis(5.0);
	}

	public static long weekendStart() {
		// On a Sunday the week (from Monday) began six days earlier, so the weekend start is
		// shifted by one day.
		Calendar calendar = startOfDay(todayStart());
		// On Sundays the range starts one day after saturdayStart().
		return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				? saturdayStart() + Units.getInstance().daysToMillis(1.0)
				: saturdayStart();
	}

	public static long weekendEnd() {
		// This is the Saturday of the current week plus one day, that is Sunday. Filters add one
		// more day so the end is inclusive.
		return saturdayStart() + Units.getInstance().daysToMillis(1.0);
	}

	public static long twoWeeksEnd() {
		// Thirteen days after today gives a span of 14 days once the filter makes the end
		// inclusive.
		return todayStart() + Units.getInstance().daysToMillis(13.0);
	}

	public static long threeYearsEnd() {
		Calendar calendar = startOfDay(todayStart());
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
		return calendar.getTimeInMillis();
	}

	public static long unboundedEnd() {
		return Long.MAX_VALUE;
	}

	/**
	 * month is zero-based, as Calendar.set expects.
	 */
	public static long dateMillis(int year, int month, int day) {
		// Because startOfDay is called with 0L, the time of day is local midnight and only the
		// date comes from the arguments.
		Calendar calendar = startOfDay(0L);
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}
}
