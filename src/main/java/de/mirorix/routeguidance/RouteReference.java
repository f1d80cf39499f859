package de.mirorix.routeguidance;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * One guidance segment of a route: the line from one crossing to the next.
 */
public class RouteReference {

    /**
     * Kept in insertion order; getStart and getEnd throw IndexOutOfBoundsException while it is
     * empty.
     */
    private final List<Location> points = new ArrayList<>();
    private RouteReference next;

    public void addPoint(Location location) {
        points.add(location);
    }

    public List<Location> getPoints() {
        return points;
    }

    /** Metres along the points. */
    public double getLength() {
        return RouteMath.calculateDistance(points);
    }

    /** Makes this the segment after previous. */
    public void connect(RouteReference previous) {
        // Only previous's link changes; this segment's own next stays as it was.
        previous.next = this;
    }

    public RouteReference getNext() {
        return next;
    }

    public Location getStart() {
        return points.get(0);
    }

    public Location getEnd() {
        return points.get(points.size() - 1);
    }

    /** Metres from the location to the nearest point of the line. */
    public float distanceTo(Location location) {
        // A single point has no edge, so its direct distance is taken; with no points the loop
        // does not run and Float.MAX_VALUE comes back.
        if (points.size() == 1) {
            return RouteMath.distance(location, points.get(0));
        }
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            // The smallest distance to the nearest point of each edge.
            distance = Math.min(distance, RouteMath.distance(location,
                    RouteMath.nearestPointOnEdge(location, points.get(i), points.get(i + 1))));
        }
        return distance;
    }
}
