package de.mirorix.routing;

import android.location.Location;

import com.zendelix.util.Units;

import de.mirorix.utils.GeoUtils;
import de.mirorix.routeguidance.RouteMath;

import java.util.List;

/**
 * A RouteSegment holds the route information of one leg of the RoutePlan
 */
public class RouteSegment {

	/** name of the routing engine */
	private String routingEngine;
	/** distance in m */
	private double distance;
	/** duration in millis */
	private long durationMillis;
	/** encoded route label */
	private String geometryString;
	/** routing attributes */
	private List<RoutingAttribute> attributes;

	// CONSTRUCTOR
	// -----------------------------------------------------------------------
	public RouteSegment(RoutingResult result) {
		this.routingEngine = result.getRoutingEngine();
		this.distance = result.getDistance();
		this.durationMillis = result.getDurationMillis();
		this.geometryString = result.getGeometryString();
		this.attributes = result.getAttributes();
	}

	/**
	 * The distance is measured from the points themselves rather than taken from the node, and the
	 * geometry string is encoded from the same points.
	 */
	public RouteSegment(GeoJsonNode.NextLeg node, List<Location> points, List<RoutingAttribute> attributes) {
		this.routingEngine = node.getRoutingPerformer().getName();
		this.distance = RouteMath.calculateDistance(points);
		this.durationMillis = node.getDurationMillis();
		this.geometryString = GeoUtils.toGeometryString(points);
		this.attributes = attributes;
	}

	// SETTERS
	// -----------------------------------------------------------------------
	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public void setDurationFromSpeed(float averageSpeed) {
		// distance / speed * 3.6 converts m and km/h into seconds. Example: 7200 m at 3.6 km/h gives
		// 7200 s, 2 hours. A speed of 0 gives an infinite value.
		double seconds = distance / averageSpeed * 3.6f;
		this.durationMillis = Units.getInstance().toMillis(seconds);
	}

	// GETTERS
	// -----------------------------------------------------------------------
	public String getRoutingEngine() {
		return routingEngine;
	}

	public double getDistance() {
		return distance;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public String getGeometryString() {
		return geometryString;
	}

	public List<RoutingAttribute> getAttributes() {
		return attributes;
	}

}
