/*
 * Orders TourOrPoi items by a number that the factory picks: price, time, search relevance,
 * ranking, length, difficulty value, snowfall total or position in the recently viewed ids. Each
 * factory sets the extractor and, for ranking and snowfall total, the descending flag.
 * compareValues extracts a double from each item and compares them with Double.compare.
 */
package de.mirorix.sorting;

import de.mirorix.application.AppSettings;
import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;
import java.util.List;

public class PoiValueComparator implements Comparator<TourOrPoi> {

	private interface ValueExtractor {
		public double extractValue(TourOrPoi poi);
	}
	
	private ValueExtractor extractor;
	private boolean descending = false;

	private PoiValueComparator() {
	}
	
	public static PoiValueComparator byPrice() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				return poi.getPrice();
			}
		};
		return comparator;
	}

	public static PoiValueComparator byTime() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				// A non-positive time becomes NaN. Double.compare ranks NaN above every number, so
				// tours without a time sort last.
				return (poi.getTime() > 0) ? poi.getTime() : Double.NaN;
			}
		};
		return comparator;
	}

	public static PoiValueComparator bySearchRelevance() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				return poi.getSearchRelevance();
			}
		};
		return comparator;
	}

	public static PoiValueComparator byRanking() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.descending = true;
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				return poi.getRanking();
			}
		};
		return comparator;
	}

	public static PoiValueComparator byLength() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				return poi.getLength();
			}
		};
		return comparator;
	}

	public static PoiValueComparator byDifficulty() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				return poi.getTourDifficulty().getValue();
			}
		};
		return comparator;
	}
	
	public static PoiValueComparator bySnowfallTotal() {
		PoiValueComparator comparator = new PoiValueComparator();
		comparator.descending = true;
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				// Missing snow data counts as 0, which puts it last among non-negative totals in
				// this descending order.
				return poi.getSkiresort() == null || poi.getSkiresort().getSnow() == null ? 
						0 : 
						poi.getSkiresort().getSnow().getSnowfallTotalTop();
			}
		};
		return comparator;
	}
	
	public static PoiValueComparator byIdOrder() {
		PoiValueComparator comparator = new PoiValueComparator();
		// The id list is read once, when the comparator is created, and used for all later
		// comparisons.
		final List<String> ids = AppSettings.getOrderSettings().getRecentViewedObjectIds();
		comparator.extractor = new ValueExtractor() {
			@Override
			public double extractValue(TourOrPoi poi) {
				// Example: for ids [x, y, z] the values are x 0, y -1, z -2, and any unlisted item
				// 1 (indexOf gives -1). The ascending order is therefore z, y, x, then unlisted
				// items.
				return -ids.indexOf(poi.getId());
			}
		};
		return comparator;
	}

	@Override
	public int compare(TourOrPoi a, TourOrPoi b) {
		return compareValues(a, b);
	}

	public int compareValues(TourOrPoi a, TourOrPoi b) {
		double aValue = extractor.extractValue(a);
		double bValue = extractor.extractValue(b);
		
		// Descending swaps the arguments, not the sign of the result, so NaN values still sort
		// after every number either way.
		return (descending) ? Double.compare(bValue, aValue) : Double.compare(aValue, bValue); 
	}
	
}
