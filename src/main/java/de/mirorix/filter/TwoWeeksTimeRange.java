package de.mirorix.filter;

/**
 * {@link #getTimeRange()} returns {@link de.mirorix.filter.TimeRange#TWO_WEEKS}.
 */
public class TwoWeeksTimeRange implements ListAdapter {

	@Override
	public TimeRange getTimeRange() {
		return TimeRange.TWO_WEEKS;
	}
}
