package de.mirorix.filter;

/**
 * The criteria of a list filtered by time.
 */
public interface TimeRangeCriteria {

	/**
	 * The range may be ALL, whose days are -1.
	 */
	TimeRange getTimeRange();
}
