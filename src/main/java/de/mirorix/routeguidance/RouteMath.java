package de.mirorix.routeguidance;

import android.location.Location;

import java.util.List;

/**
 * Geometry of routes given as location lists.
 */
public final class RouteMath {

    /**
     * No instances; the class holds only static helpers.
     */
    private RouteMath() {
    }

    /** Metres along the points; 0 for null or fewer than two points. */
    public static double calculateDistance(List<Location> points) {
        double distance = 0;
        if (points != null) {
            // Each neighbouring pair adds its straight distance; points 100 m and then 50 m apart
            // give 150.
            for (int i = 1; i < points.size(); i++) {
                distance += points.get(i - 1).distanceTo(points.get(i));
            }
        }
        return distance;
    }

    public static boolean isEmpty(List<Location> points) {
        return points == null || points.isEmpty();
    }

    /** Metres between the two; Float.MAX_VALUE when either is missing. */
    public static float distance(Location a, Location b) {
        // Float.MAX_VALUE lets a caller taking a minimum pass over a missing point.
        return a == null || b == null ? Float.MAX_VALUE : a.distanceTo(b);
    }

    /** The change of direction at b, in degrees in (-180, 180]; positive turns right. */
    public static float turnAngle(Location a, Location b, Location c) {
        float angle = b.bearingTo(c) - a.bearingTo(b);
        // Bearings lie in -180..180, so the raw difference lies in (-360, 360) and one step brings
        // it into range; 170 - (-170) = 340 becomes -20.
        while (angle > 180) {
            angle -= 360;
        }
        while (angle <= -180) {
            angle += 360;
        }
        return angle;
    }

    /** The point of the edge ab nearest to p, computed in a local plane around p. */
    public static Location nearestPointOnEdge(Location p, Location a, Location b) {
        // Longitudes are scaled by the cosine of p's latitude so east and north distances compare
        // near p; at 60° a degree of longitude counts half.
        double cos = Math.cos(Math.toRadians(p.getLatitude()));
        double ax = a.getLongitude() * cos, ay = a.getLatitude();
        double bx = b.getLongitude() * cos, by = b.getLatitude();
        double px = p.getLongitude() * cos, py = p.getLatitude();
        double dx = bx - ax, dy = by - ay;
        double length = dx * dx + dy * dy;
        // t is the position along ab, clamped to [0, 1] so the result stays on the edge; a
        // zero-length edge gives a.
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / length));
        Location nearest = new Location(p.getProvider());
        nearest.setLatitude(ay + t * dy);
        // Divides the scaling back out to return a real longitude.
        nearest.setLongitude((ax + t * dx) / cos);
        return nearest;
    }
}
