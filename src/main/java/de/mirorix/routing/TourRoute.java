package de.mirorix.routing;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * This container keeps all route information together and provides high level access. Create an instance with a
 * DetailedTour/Poi or a GeoJSON.
 */
public class TourRoute {

	private String geoJson;
	private RoutePlan plan;

	/** the encoded geometry */
	private EncodedGeometry geometry;

	/** optional route info */
	private RouteInfo info;

	/**
	 * The geometry comes from the plan; the info stays null for this constructor.
	 */
	public TourRoute(String geoJson) {
		this.plan = RoutePlanFactory.createFromGeoJson(geoJson);
		this.geoJson = this.plan.getGeoJson();
		this.geometry = this.plan.getGeometry();
	}

	public TourRoute(DetailedTourOrPoi tour) {
		this.plan = RoutePlanFactory.createFromTour(tour);
		// Only tours without a routing container are loaded from GeoJSON here; this constructor
		// leaves the geometry null.
		if (tour.getRoutingContainer() == null) {
			this.plan.loadGeoJson(tour.getGeoJson());
		}
		this.geoJson = tour.getGeoJson();
		this.info = this.plan.getInfo();
	}

	// GETTERS
	// -----------------------------------------------------------------------
	public RouteInfo getInfo() {
		return info;
	}

	/**
	 * @return true, if the two route geometries are different
	 */
	public boolean differsFrom(TourRoute other) {
		boolean differs = !StringUtils.isEqual(this.geoJson, other.geoJson);
		// When both GeoJSONs are null they compare as equal, so any address in this route counts
		// as a difference.
		if (!differs && this.geoJson == null) {
			// special case: if both GeoJSONs are null we have to check addresses as well
			differs = this.getAddressCount() > 0;
		}
		return differs;
	}

	public boolean hasGeoJson() {
		return geoJson != null;
	}

	public String getGeoJson() {
		return geoJson;
	}

	/** Drops the saved GeoJSON and geometry, so that a save builds them from the plan. */
	public void reset() {
		geoJson = null;
		geometry = null;
	}

	public void clearGeoJson() {
		geoJson = null;
	}

	public boolean hasMultipleAddresses() {
		return plan != null && plan.getAddressCount() > 1;
	}

	public int getAddressCount() {
		return plan != null ? plan.getAddressCount() : 0;
	}

	public boolean hasMissingSegments(boolean isRoundTour) {
		// Calling this with isRoundTour false removes the plan's closing leg as a side effect.
		return plan.getUnsetSegmentIndices(isRoundTour).size() > 0;
	}

	public RoutePlan getPlan() {
		return plan;
	}

	public EncodedGeometry getGeometry() {
		return geometry;
	}

}
