package de.mirorix.routing;

import android.location.Address;
import android.location.Location;
import android.util.Pair;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.bundles.WayOptions;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The RoutePlan is a kind of collection for the entered addresses and planned RouteSegments.
 */
public class RoutePlan {

	private String geoJson;
	private EncodedGeometry geometry;
	private RouteInfo info;
	private ArrayList<GeoAddress> addresses = new ArrayList<GeoAddress>();
	/**
	 * Segment at key i joins address i to address i+1; the key one past the last address is the
	 * closing leg of a round tour back to address 0.
	 */
	private TreeMap<Integer, RouteSegment> segments = new TreeMap<Integer, RouteSegment>();

	public RoutePlan() {
	}

	public RoutePlan(DetailedTourOrPoi tour) {
		this();

		RoutingContainer container = tour.getRoutingContainer();
		if (container != null) {
			loadContainer(container);
		} else {
			loadGeoJson(tour.getGeoJson());
		}
	}

	/**
	 * Loads addresses, segments, route info and geometry from given GeoJSON.
	 * If the segments' durations sum up to less than the route duration, they are scaled to it by distance.
	 */
	public void loadGeoJson(String geoJson) {
		// Reloading the same GeoJSON is skipped, so repeated calls keep any durations set since
		// the last load.
		if (this.geoJson == null || !this.geoJson.equals(geoJson)) {
			this.geoJson = geoJson;
			GeoJsonRoute data = new GeoJsonRoute(geoJson);

			// Clear runs after the new data is parsed, so a parse failure in GeoJsonRoute leaves
			// the old addresses and segments in place.
			clear();

			// core data
			addresses.addAll(data.getAddresses());
			segments.putAll(data.getLegs());

			// mapping
			this.info = data.getRoute();
			this.geometry = data.getGeometry();

			// ensure segments' duration matches the route duration; ignoring the actual
			// individual segment times here!
			double distance = new RouteSummary(this).getTotalDistance();
			// Only a positive total distance is used as a divisor; with no segments or zero
			// distance the durations stay as loaded.
			if (distance > 0) {
				long duration = data.getDuration();
				long totalDuration = 0;
				for (RouteSegment segment : segments.values()) {
					totalDuration += segment.getDurationMillis();
				}
				// Segments are only stretched, never shrunk. Example: route 3600000 ms, legs of
				// 2000 m and 1000 m summing to 1800000 ms become 2400000 and 1200000 ms.
				if (totalDuration < duration) {
					for (RouteSegment segment : segments.values()) {
						double scale = segment.getDistance() / distance;
						// A zero-length segment keeps its own duration instead of being set to 0.
						if (scale > 0) {
							segment.setDurationMillis(Math.round(scale * duration));
						}
					}
				}
			}
		}
	}

	public String getGeoJson() {
		return geoJson;
	}

	public RouteInfo getInfo() {
		return info;
	}

	public EncodedGeometry getGeometry() {
		return geometry;
	}

	public void clear() {
		segments.clear();
		addresses.clear();
	}

	public int getAddressCount() {
		return addresses.size();
	}

	public GeoAddress getAddress(int index) {
		return addresses.get(index);
	}

	/**
	 * @return the addresses as Android locations
	 */
	public ArrayList<Location> getLocations() {
		ArrayList<Location> locations = new ArrayList<Location>();
		for (GeoAddress address : addresses) {
			locations.add(address.toAndroidLocation());
		}
		return locations;
	}

	/**
	 * Appending turns the former closing leg, keyed by the old last index, into an ordinary leg to
	 * the new address, so that cached segment is dropped.
	 */
	public void appendAddress(GeoAddress address) {
		if (address != null) {
			segments.remove(getAddressCount() - 1);
			addresses.add(address);
		}
	}

	/**
	 * Both legs touching the address change, the one ending at it and the one starting from it.
	 */
	public void setAddress(int index, GeoAddress address) {
		if (address != null) {
			// remove adjacent segments; the leg ending at address 0 is the closing leg
			segments.remove(index > 0 ? index - 1 : getAddressCount() - 1);
			segments.remove(index);
			// set new address
			addresses.set(index, address);
		}
	}

	/**
	 * Legs after the insert point move up one key; the leg that ran across the insert point is
	 * dropped because it now ends at the new address.
	 */
	public void insertAddress(int index, GeoAddress address) {
		if (address != null) {
			// migrate segments, starting at the end so none gets overwritten
			segments.remove(index > 0 ? index - 1 : addresses.size() - 1);
			// Starts at size - 1, so the closing leg of a round tour moves up with the last address.
			for (int i = addresses.size() - 1; i >= index; i--) {
				setSegment(i + 1, segments.remove(i));
			}
			// add address
			addresses.add(index, address);
		}
	}

	/**
	 * Legs after the removed address move down one key. An index past the end returns null instead
	 * of throwing, though segments may still be removed.
	 */
	public GeoAddress removeAddress(int index) {
		// remove adjacent segments; the leg ending at address 0 is the closing leg
		segments.remove(index > 0 ? index - 1 : addresses.size() - 1);
		segments.remove(index);
		// migrate segments, the closing leg included
		for (int i = index + 1; i < addresses.size(); i++) {
			setSegment(i - 1, segments.remove(i));
		}
		// remove address
		GeoAddress result = index < addresses.size() ? addresses.remove(index) : null;
		// clear segments on single item left
		if (addresses.size() < 2) {
			segments.clear();
		}
		return result;
	}

	/**
	 * @return the Start/End address of a RouteLeg
	 */
	public Pair<GeoAddress, GeoAddress> getLegEndpoints(int legNumber) {
		// The last leg wraps to address 0, which is the closing leg of a round tour.
		int endIndex;
		if (legNumber + 1 < getAddressCount()) {
			endIndex = legNumber + 1;
		} else {
			endIndex = 0;
		}
		return new Pair<GeoAddress, GeoAddress>(getAddress(legNumber), getAddress(endIndex));
	}

	/**
	 * Provides the addresses as a list.
	 */
	public Vector<GeoAddress> getAddressList() {
		return new Vector<GeoAddress>(addresses);
	}

	public boolean hasSegments() {
		return getSegmentCount() > 0;
	}

	public int getSegmentCount() {
		return segments.size();
	}

	/**
	 * @return all segments, sorted by increasing index
	 */
	public Collection<RouteSegment> getSegments() {
		// TreeMap values iterate in ascending key order, which is also the order their labels are
		// joined in.
		return segments.values();
	}

	public RouteSegment[] getSegmentArray() {
		return getSegments().toArray(new RouteSegment[getSegmentCount()]);
	}

	/**
	 * @return the segment at given index
	 */
	public RouteSegment getSegment(int index) {
		return segments.get(index);
	}

	public void setSegment(int index, RouteSegment segment) {
		if (segment != null) {
			segments.put(index, segment);
		} else {
			segments.remove(index);
		}
	}

	public void setSegmentFromResult(int index, RoutingResult result) {
		RouteSegment segment = result != null ? new RouteSegment(result) : null;
		setSegment(index, segment);
	}

	/**
	 * Removes the last segment, if it's only one way.
	 * Updates all segment's duration from speed.
	 */
	public void applyOptions(WayOptions options) {
		// In a one-way tour the closing leg back to the start has no meaning and is dropped before
		// the durations are recomputed.
		if (!options.isRoundTour()) {
			// 1-Way
			removeLastSegment();
		}

		for (RouteSegment segment : segments.values()) {
			segment.setDurationFromSpeed(options.getSpeed());
		}
	}

	public void clearSegments() {
		segments.clear();
	}

	/**
	 * The key address count - 1 is the closing leg from the last address back to the first.
	 */
	public void removeLastSegment() {
		segments.remove(getAddressCount() - 1);
	}

	/**
	 * @return ArrayList of unset segment indices, i.e. @code{[1,2,4]}
	 */
	public ArrayList<Integer> getUnsetSegmentIndices(boolean isRoundTour) {
		// This query also mutates the plan: a one-way request drops the closing leg.
		if (!isRoundTour) {
			removeLastSegment();
		}
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < addresses.size(); i++) {
			// A leg is expected for every consecutive address pair, plus the closing leg when it
			// is a round tour with at least two addresses.
			if (i < addresses.size() - 1 || (isRoundTour && addresses.size() > 1)) {
				if (getSegment(i) == null) {
					indices.add(i);
				}
			}
		}
		return indices;
	}

	// LOADING
	// -----------------------------------------------------------------------
	/**
	 * Fills in this RoutePlan with addresses and segments from given container.
	 */
	private void loadContainer(RoutingContainer container) {
		// load addresses
		container.repair();
		for (int i = 0; i < container.getAddressSize(); i++) {
			Address address = container.getAddress(i);
			GeoAddress geoAddress = GeoAddress.fromCoordinates(address.getLatitude(), address.getLongitude());
			geoAddress.setName(address.getFeatureName());
			geoAddress.setLabel(address.getThoroughfare());
			addresses.add(geoAddress);
		}
		// load segments, if present
		for (int i = 0; i < container.getResultSize(); i++) {
			// A null result clears that index instead of storing a segment.
			setSegmentFromResult(i, container.getResult(i));
		}
	}

}
