package de.mirorix.routing;

import android.location.Location;

import com.zendelix.util.Units;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.utils.GeoUtils;
import de.mirorix.utils.UnitConverter;

import java.util.ArrayList;

/**
 * This class is responsible to calculate the Distance, Ascent, Descent, Altitude Min/Max etc.
 */
public class RouteSummary {

	private RoutePlan route;
	private RouteSegment[] segmentArray;
	private String label;

	public RouteSummary(RoutePlan route) {
		this.route = route;
		segmentArray = route.getSegmentArray();
		// The label is computed once here, so later changes to the plan are not reflected in this
		// summary.
		label = joinLabels(segmentArray);
	}

	public RouteSummary(RoutePlan route, int segmentIndex) {
		this.route = route;
		// A missing segment leaves a null entry; the totals skip it and the label stays null.
		segmentArray = new RouteSegment[] { route.getSegment(segmentIndex) };
		label = joinLabels(segmentArray);
	}

	public boolean hasSegments() {
		return route.hasSegments();
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the GeoAddress of the first address in RoutePlan
	 */
	public GeoAddress getStartAddress() {
		return route.getAddressCount() > 0 ? route.getAddress(0) : null;
	}

	public ArrayList<Location> getLocations() {
		return route.getLocations();
	}

	/**
	 * @return the total distance in m
	 */
	public double getTotalDistance() {
		double distance = 0;
		for (RouteSegment segment : segmentArray) {
			if (segment != null) {
				distance += segment.getDistance();
			}
		}
		return distance;
	}

	/**
	 * @return the accumulated segments' duration of calculated tour
	 */
	public double getTotalDuration() {
		return Units.getInstance().toHours(getTotalDurationMillis());
	}

	public long getTotalDurationMillis() {
		long duration = 0;
		for (RouteSegment segment : segmentArray) {
			if (segment != null) {
				duration += segment.getDurationMillis();
			}
		}
		return duration;
	}

	/**
	 * @return Total Ascent (in whole meters)
	 */
	public int getAscent() {
		return UnitConverter.toInt(GeoUtils.getAscent(label));
	}

	/**
	 * @return Total Descent in Meters
	 */
	public int getDescent() {
		return UnitConverter.toInt(GeoUtils.getDescent(label));
	}

	/**
	 * @return Minimum Altitude in Meters
	 */
	public int getMinAltitude() {
		return GeoUtils.getMinAltitude(label);
	}

	/**
	 * @return Maximum Altitude in Meters
	 */
	public int getMaxAltitude() {
		return GeoUtils.getMaxAltitude(label);
	}

	/**
	 * @return Average speed in (KM/H)
	 */
	public double getAverageSpeed() {
		double duration = getTotalDurationMillis();
		// Metres divided by milliseconds times 3600 gives km/h. Example: 10000 m in 3600000 ms
		// gives 10.
		return duration > 0 ? getTotalDistance() / duration * 3600 : 0;
	}

	// HELPER
	// -----------------------------------------------------------------------
	/**
	 * @return one continuous string of all labels concatenated in given input order
	 */
	private static String joinLabels(RouteSegment... segments) {
		// Stays null when there are no non-null segments, so the altitude helpers receive null and
		// not "".
		String joined = null;
		for (RouteSegment segment : segments) {
			if (segment != null) {
				// Segments are separated by one space; the first one gets no leading space.
				joined = (joined == null ? "" : joined.concat(" ")).concat(segment.getGeometryString());
			}
		}
		return joined;
	}

}
