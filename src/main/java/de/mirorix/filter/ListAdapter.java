package de.mirorix.filter;

/**
 * The criteria of a list filtered by time.
 */
public interface ListAdapter {

	TimeRange getTimeRange();
}
