package de.mirorix.filter;

import java.util.List;

/**
 * The criteria of an event list: a date range (millis) and tags.
 */
public interface EventCriteria {

	/**
	 * Both bounds are long millisecond values and are compared exactly.
	 */
	long getDateFrom();

	long getDateTo();

	List<String> getTags();
}
