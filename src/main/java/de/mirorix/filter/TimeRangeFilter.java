/*
 * Wraps time range criteria as an AND filter with one rule that asks each tour or POI whether it
 * lies in that range through isInTime. A null criteria adds no rule, so the filter then has no
 * rule at all.
 */
package de.mirorix.filter;

import android.support.annotation.NonNull;

import com.zendelix.framework.filter.AndFilter;
import com.zendelix.framework.filter.ParamFilter;

import de.mirorix.objects.TourOrPoi;

/**
 * Filtering a list of {@link de.mirorix.objects.TourOrPoi} based on a time filter.
 */
public class TimeRangeFilter extends AndFilter<TourOrPoi> {

	private TimeRangeFilter(final TimeRangeCriteria criteria) {
		if (criteria != null) {
			add(new TimeRangeRule(criteria.getTimeRange()));
		}
	}

	public static TimeRangeFilter create(final TimeRangeCriteria criteria) {
		return new TimeRangeFilter(criteria);
	}

	private class TimeRangeRule extends ParamFilter<TimeRange, TourOrPoi> {
		TimeRangeRule(final TimeRange range) {
			super(range);
		}

		@Override
		public boolean acceptsWith(@NonNull final TourOrPoi tourOrPoi, @NonNull final TimeRange range) {
			return tourOrPoi.isInTime(range);
		}
	}
}
