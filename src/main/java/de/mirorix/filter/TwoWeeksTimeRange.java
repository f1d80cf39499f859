package de.mirorix.filter;

/**
 * {@link #getTimeRange()} returns {@link de.mirorix.filter.TimeRange#TWO_WEEKS}.
 */
public class TwoWeeksTimeRange implements TimeRangeCriteria {

	@Override
	public TimeRange getTimeRange() {
		return TimeRange.TWO_WEEKS;
	}
}
