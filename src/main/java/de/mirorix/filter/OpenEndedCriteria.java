/*
 * Criteria with no limits: dates from the start of today with no end, and no tags; each call works
 * out today again and returns a new empty tag list.
 */
package de.mirorix.filter;

import java.util.ArrayList;
import java.util.List;

public class OpenEndedCriteria implements EventCriteria {

	private OpenEndedCriteria() { }

	public static OpenEndedCriteria create() {
		return new OpenEndedCriteria();
	}

	@Override
	public long getDateFrom() {
		return DateRanges.todayStart();
	}

	@Override
	public long getDateTo() {
		return DateRanges.unboundedEnd();
	}

	@Override
	public List<String> getTags() {
		return new ArrayList<>();
	}
}
