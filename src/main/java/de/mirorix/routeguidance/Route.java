package de.mirorix.routeguidance;

import android.location.Location;
import android.support.annotation.NonNull;

import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>A route object contains all the GeoLocation points the route consists of. Additionally, it supports operations to find current position on the route.</p>
 */
public class Route {

    private List<RouteReference> segments;
    private double totalLength;

    /**
     * <p>Constructs a Route object based on a {@link de.mirorix.routeguidance.RouteSource} object.</p>
     *
     * @param routeSource The RouteSource the route will be build from.
     */
    public Route(RouteSource routeSource) {

        // Populate list of points
        List<Location> routePoints = parseGeometry(routeSource.getGeometry());

        // Populate list of crossings using turns if crossing data is not available
        List<IndexedLocation> crossings = buildCrossings(routeSource.getCrossings(), routePoints);

        // Find edge index for crossings
        assignCrossingIndices(routePoints, crossings);

        // Filter out duplicate and insignificant crossings
        crossings = filterCrossings(crossings);

        // Create segments
        segments = buildSegments(routePoints, crossings);

        // Take total length from the source
        totalLength = routeSource.getLength();
    }

    public double getLength() {
        return totalLength;
    }

    /**
     * Lists each segment's start followed by every segment's end. This needs at least one segment.
     */
    public List<Location> getPoints() {
        ArrayList<Location> result = new ArrayList<>();
        result.add(segments.get(0).getStart());
        for (RouteReference routeReference : segments) {
            result.add(routeReference.getEnd());
        }
        return result;
    }

    /**
     * Returns the segment nearest to the location. Iteration runs backwards so that an earlier
     * segment within 25 of the best match replaces a later one. Returns null only when there are
     * no segments.
     */
    public RouteReference findSegment(Location location) {

        RouteReference result = null;
        float match = Float.MAX_VALUE;

        // Find track by nearest point on edge
        for (int i = segments.size() - 1; i >= 0; i--) {
            RouteReference routeReference = segments.get(i);
            float distance = routeReference.distanceTo(location);
            // Earlier segments win within a tolerance of 25
            if (distance <= match || distance - match < 25) {
                match = Math.min(match, distance);
                result = routeReference;
            }
        }

        return result;
    }

    /**
     * The geometry is space-separated "lon,lat" pairs. For example, "11.0,47.5 11.1,47.6" gives
     * two points. Malformed pairs throw.
     */
    private static List<Location> parseGeometry(String geometry) {

        List<Location> points = new ArrayList<>();

        // Parse points from geometry
        String[] textPoints = geometry.split(" ");
        for (String textPoint : textPoints) {
            String[] coordinates = textPoint.split(",");
            Location location = new Location("GEOMETRY");
            location.setLatitude(Double.valueOf(coordinates[1]));
            location.setLongitude(Double.valueOf(coordinates[0]));
            points.add(location);
        }

        return points;
    }

    private static List<IndexedLocation> buildCrossings(List<Crossing> crossings, List<Location> routePoints) {

        List<IndexedLocation> result;

        // A null list means no crossing data. An empty list means no crossings, and turns are not
        // used in that case.
        if (crossings == null) {
            // Without crossing data, use turns instead.
            result = findTurns(routePoints);
        } else {

            result = new ArrayList<>();

            // Use actual crossing data if available
            for (Crossing crossing : crossings) {
                result.add(new IndexedLocation(crossing.getLocation()));
            }
        }

        return result;
    }

    private static List<IndexedLocation> findTurns(List<Location> routePoints) {

        List<IndexedLocation> result = new ArrayList<>();

        for (int i = 1; i < routePoints.size() - 1; i++) {
            float turn = RouteMath.turnAngle(routePoints.get(i - 1), routePoints.get(i), routePoints.get(i + 1));
            // A turn sharper than 30 degrees either way counts as a crossing.
            if (turn > 30 || turn < -30) {
                result.add(new IndexedLocation(routePoints.get(i)));
            }
        }

        return result;
    }

    /**
     * Every crossing is matched against every edge, and the last nearest edge wins ties. Sorting
     * afterwards orders the crossings by route position, then by distance to the edge.
     */
    private static void assignCrossingIndices(List<Location> routePoints, List<IndexedLocation> crossings) {

        for (int i = 0; i < routePoints.size() - 1; i++) {
            Location current = routePoints.get(i);
            Location next = routePoints.get(i + 1);

            for (int j = 0; j < crossings.size(); j++) {
                IndexedLocation nearest = crossings.get(j);
                nearest.updateNearest(i, current, next);
            }
        }

        // Sort crossings by index
        Collections.sort(crossings);
    }

    private static List<IndexedLocation> filterCrossings(List<IndexedLocation> crossings) {
        List<IndexedLocation> filtered = new ArrayList<>();

        IndexedLocation before, current, after;
        // Walks a window of before, current and after over the sorted crossings.
        current = crossings.size() > 0 ? crossings.get(0) : null;
        before = null;

        // Clean up duplicate and insignificant crossings
        for (int j = 0; j < crossings.size(); j++) {
            after = j < crossings.size() - 1 ? crossings.get(j + 1) : null;

            if (current == null) {
                before = current;
                current = after;
                continue;
            }

            // For the first crossing, before is null. The code relies on RouteMath.distance
            // accepting null and returning a value above 5, otherwise the first crossing is always
            // skipped.
            float distanceBefore = RouteMath.distance(before, current); // distance to crossing before
            float distanceAfter = RouteMath.distance(current, after); // distance to crossing after
            // With no neighbour on one side, the angle defaults to 90 so that only the distance
            // tests apply.
            float angle = (before != null && after != null) ? RouteMath.turnAngle(before, current, after) : 90; // angle
            // Crossing must not be duplicate
            // Distance to the crossing before must be greater than 5
            // Segment length before or after must be sufficient, or the turn either way must exceed 1deg
            if ((before == null || current.getIndex() != before.getIndex()) && distanceBefore > 5
                    && (distanceBefore > 20 || distanceAfter > 20 || Math.abs(angle) > 1))
                filtered.add(current);
            else {
                AppLog.warn(Route.class, "skipped crossing: " + current);
            }

            before = current;
            current = after;
        }

        return filtered;
    }

    private static List<RouteReference> buildSegments(List<Location> routePoints, List<IndexedLocation> crossings) {

        List<RouteReference> segments = new ArrayList<>();

        if (crossings.size() == 0) {
            // Track has no crossings
            RouteReference segment = new RouteReference();
            for (int i = 0; i < routePoints.size(); i++) {
                segment.addPoint(routePoints.get(i));
            }
            segments.add(segment);
        } else {
            // Create first segment
            RouteReference segment = new RouteReference();
            segment.addPoint(routePoints.get(0));
            // The crossing index is the point that ends its edge, so the points before it belong
            // to the first segment.
            for (int i = 1; i < crossings.get(0).getIndex(); i++) {
                segment.addPoint(routePoints.get(i));
            }
            segment.addPoint(crossings.get(0).getSnapped());

            // Filter short segments
            if (segment.getPoints().size() > 2 || segment.getLength() > 10) {
                segments.add(segment);
            }

            // Create remaining segments
            for (int i = 0; i < crossings.size() - 1; i++) {
                RouteReference last = segment;
                RouteReference current = new RouteReference();
                segment = current;
                current.addPoint(crossings.get(i).getSnapped());

                // Each middle segment runs from one snapped crossing to the next, through the
                // points in between.
                for (int j = crossings.get(i).getIndex(); j < crossings.get(i + 1).getIndex(); j++) {
                    current.addPoint(routePoints.get(j));
                }

                current.addPoint(crossings.get(i + 1).getSnapped());

                // Connect tracks with each other
                current.connect(last);

                segments.add(current);
            }

            // Create last segment
            RouteReference current = new RouteReference();
            current.addPoint(crossings.get(crossings.size() - 1).getSnapped());
            for (int i = crossings.get(crossings.size() - 1).getIndex(); i < routePoints.size(); i++) {
                current.addPoint(routePoints.get(i));
            }
            current.connect(segment);

            segments.add(current);
        }

        return segments;
    }

    private static class IndexedLocation extends Location implements Comparable {

        // Index of the route point that ends the nearest edge, -1 until assigned
        private int index;

        // Nearest point on edge of nearest segment
        private Location snapped;

        // Distance from the crossing to the nearest edge
        private float edgeDistance;

        public IndexedLocation(Location location) {
            super("INDEXED");
            super.set(location);
            index = -1;
            edgeDistance = Float.MAX_VALUE;
        }

        public void updateNearest(int i, Location last, Location next) {
            Location nearest = RouteMath.nearestPointOnEdge(this, last, next);
            float nearestDistance = RouteMath.distance(this, nearest);
            // With the test <=, a later edge at an equal distance replaces an earlier one.
            if (nearestDistance <= edgeDistance) {
                edgeDistance = nearestDistance;
                snapped = nearest;
                index = i + 1;

                // Snap to the next point when it lies closer than 5
                float nextDistance = RouteMath.distance(this, next);
                // Snapping to the next point sets the distance to 0, so this crossing sorts first
                // among crossings on the same edge.
                if (nearestDistance < nextDistance && nextDistance < 5) {
                    snapped = next;
                    edgeDistance = 0;
                }
            }
        }

        public int getIndex() {
            return index;
        }

        public Location getSnapped() {
            return snapped;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByPosition((IndexedLocation) o);
        }

        /**
         * Orders by edge index first, then by the distance to that edge.
         */
        public int compareByPosition(@NonNull IndexedLocation other) {
            return index < other.index ? -1 :
                    index == other.index ? Float.compare(edgeDistance, other.edgeDistance) : 1;
        }
    }
}
