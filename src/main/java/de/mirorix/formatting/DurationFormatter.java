package de.mirorix.formatting;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations given in minutes as hours and minutes, in three forms.
 */
public class DurationFormatter {

	/** "2:30 h" */
	public enum DurationFormat { HH_MM_h }

	/** "2 h 30 min" */
	public enum Format { HH_h_MM_min }

	/** "2 Stunden 30 Minuten" */
	public enum Style { HH_HOURS_MM_MINUTES }

	private final Locale locale;

	private DurationFormatter(Locale locale) {
		this.locale = locale;
	}

	public static DurationFormatter create(Context context) {
		// Always uses the default locale; the context is not used.
		return new DurationFormatter(Locale.getDefault());
	}

	public String format(DurationFormat format, double minutes) {
		// Rounds to whole minutes first: 149.6 gives 150, shown as "2:30 h".
		long total = Math.round(minutes);
		return String.format(locale, "%d:%02d h", total / 60, total % 60);
	}

	public String format(Format format, double minutes) {
		long total = Math.round(minutes);
		// Example: 90.4 minutes gives "1 h 30 min".
		return String.format(locale, "%d h %d min", total / 60, total % 60);
	}

	/**
	 * No rounding. The German words follow the count: 61 gives "1 Stunde 1 Minute", 121 gives "2
	 * Stunden 1 Minute".
	 */
	public String format(Style style, long minutes) {
		long hours = minutes / 60;
		long rest = minutes % 60;
		return String.format(locale, "%d %s %d %s", hours, hours == 1 ? "Stunde" : "Stunden", rest, rest == 1 ? "Minute" : "Minuten");
	}

	/**
	 * The current date and time, e.g. as a default title.
	 */
	public String format() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(new Date());
	}
}
