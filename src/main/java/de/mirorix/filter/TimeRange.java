package de.mirorix.filter;

import de.mirorix.alpregio.Villach.R;

/**
 * How far back a list of conditions reaches; the id is the menu item id.
 */
public enum TimeRange {
	ONE_WEEK(0, R.string.Eine_Woche, 7),
	TWO_WEEKS(1, R.string.Zwei_Wochen, 14),
	/**
	 * A month counts as 31 days.
	 */
	ONE_MONTH(2, R.string.Ein_Monat, 31),
	/**
	 * -1 means no limit; check for it before using the days.
	 */
	ALL(3, R.string.Alle, -1);

	private final int id;
	private final int labelResId;
	private final int days;

	TimeRange(int id, int labelResId, int days) {
		this.id = id;
		this.labelResId = labelResId;
		this.days = days;
	}

	public int getId() {
		return id;
	}

	public int getLabelResId() {
		return labelResId;
	}

	/**
	 * The days the range reaches back; -1 for no limit.
	 */
	public int getDays() {
		return days;
	}

	/**
	 * Returns null for an id that matches no range.
	 */
	public static TimeRange fromId(int id) {
		for (TimeRange range : values()) {
			if (range.id == id) {
				return range;
			}
		}
		return null;
	}
}
