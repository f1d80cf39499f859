/*
 * Turns event criteria into an AND filter of a date range rule and a tag rule; a null criteria
 * adds neither.
 */
package de.mirorix.filter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.zendelix.util.Units;
import com.zendelix.framework.filter.AndFilter;
import com.zendelix.framework.filter.AndListFilter;
import com.zendelix.framework.filter.ParamFilter;

import de.mirorix.util.DateFormatter;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.Property;
import de.mirorix.objects.TourOrPoi;

import java.util.List;

/**
 * Filtering a list of {@link de.mirorix.objects.TourOrPoi} based on a date range rule
 * and a tag rule.
 */
public class TourOrPoiCriteriaFilter extends AndFilter<TourOrPoi> {

	private TourOrPoiCriteriaFilter(final EventCriteria criteria) {
		if (criteria != null) {
			add(new DateRangeRule(criteria.getDateFrom(), criteria.getDateTo()));
			add(new TagRule(criteria.getTags()));
		}
	}

	public static TourOrPoiCriteriaFilter create(final EventCriteria criteria) {
		return new TourOrPoiCriteriaFilter(criteria);
	}

	private class DateRangeRule extends ParamFilter<Pair<Long, Long>, TourOrPoi> {
		DateRangeRule(final long millisFrom, final long millisTo) {
			// A bounded end moves forward one day so the end day is included; e.g. the today
			// preset (from and to both midnight) becomes the window from that midnight to the
			// next. The unbounded end stays as is, since adding to Long.MAX_VALUE would overflow.
			super(new Pair<>(millisFrom, millisTo < DateRanges.unboundedEnd()
					? (millisTo + Units.getInstance().daysToMillis(1.0))
					: millisTo));
		}

		@Override
		protected boolean acceptsWith(@NonNull final TourOrPoi tourOrPoi, @NonNull final Pair<Long, Long> millisPair) {
			if (tourOrPoi.hasNextDates()) {
				for (NextDate nextDate : tourOrPoi.getNextDates()) {
					long millisFrom = DateFormatter.parseMillis(nextDate.getTimeFrom());
					long millisTo = DateFormatter.parseMillis(nextDate.getTimeTo());
					// Overlap test: a date matches when it ends after the window starts and begins
					// before it ends; just touching a bound does not count. Objects without next
					// dates never match.
					if (millisTo > millisPair.first && millisFrom < millisPair.second) {
						return true;
					}
				}
			}
			return false;
		}
	}

	private class TagRule extends AndListFilter<String, TourOrPoi> {
		TagRule(final List<String> tags) {
			super(tags);
		}

		@Override
		protected boolean acceptsWith(@NonNull final TourOrPoi tourOrPoi, @NonNull final String tag) {
			// A tag matches when any property carries exactly that tag string; objects without
			// properties never match.
			if (tourOrPoi.hasProperties()) {
				for (Property property : tourOrPoi.getProperties()) {
					if (property.getTag().equals(tag)) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
