package de.mirorix.routeguidance;

import android.location.Location;

import java.util.List;

/**
 * Where one position stands on a followed route: the segment it is on, the next turn and its
 * distance, the distance to the end and whether it left the route.
 */
public class RouteGuidanceState {

    public enum Direction {
        STRAIGHT, SLIGHT_LEFT, LEFT, SHARP_LEFT, SLIGHT_RIGHT, RIGHT, SHARP_RIGHT, UTURN, FINISH
    }

    /** Metres from the route beyond which the position deviates. */
    private static final float MAX_DEVIATION = 50;
    /** Metres before a crossing at which its instruction is given again. */
    private static final float INSTRUCTION_DISTANCE = 50;
    /** Metres before the end at which the route ends. */
    private static final float END_DISTANCE = 20;

    private final RouteReference currentReference;
    private final boolean deviating;
    private final boolean newInstruction;
    private final boolean nearCrossing;
    private final float distanceToNextCrossing;
    private final float remainingDistance;
    private final Direction nextCrossing;

    /**
     * @param previous the state of the position before on the same route, or null for the first
     */
    public RouteGuidanceState(Route route, Location location, RouteGuidanceState previous) {
        currentReference = route.findSegment(location);
        deviating = currentReference.distanceTo(location) > MAX_DEVIATION;
        // Measured along the current segment only, from the point on it nearest the location.
        distanceToNextCrossing = distanceToEnd(currentReference.getPoints(), location);
        float remaining = distanceToNextCrossing;
        for (RouteReference reference = currentReference.getNext(); reference != null; reference = reference.getNext()) {
            remaining += reference.getLength();
        }
        remainingDistance = remaining;
        // Compared by identity, so the route must return the same reference object for the same
        // segment.
        boolean sameReference = previous != null && previous.currentReference == currentReference;
        boolean near = distanceToNextCrossing < INSTRUCTION_DISTANCE;
        // With no previous state, sameReference is false and the right-hand side is never
        // evaluated, so previous is not dereferenced. Example on one segment with distances 80,
        // 45, 55, 30: new instruction is false, true, false, false.
        newInstruction = !sameReference || (near && !previous.nearCrossing);
        // Once near, a segment stays near until the segment changes, so moving back above 50 m
        // does not repeat the instruction.
        nearCrossing = near || (sameReference && previous.nearCrossing);
        nextCrossing = direction(currentReference);
    }

    public RouteReference getCurrentReference() {
        return currentReference;
    }

    public boolean isDeviating() {
        return deviating;
    }

    /** The segment changed, or its crossing came nearer than 50 m for the first time. */
    public boolean hasNewInstruction() {
        return newInstruction;
    }

    public boolean isWarning() {
        return deviating;
    }

    public Direction getNextCrossing() {
        return nextCrossing;
    }

    /** Metres along the current segment to its end. */
    public float getDistanceToNextCrossing() {
        return distanceToNextCrossing;
    }

    /** Metres along the route to its end. */
    public float getRemainingDistance() {
        return remainingDistance;
    }

    public boolean isRouteEnd() {
        // Only on the last segment.
        return currentReference.getNext() == null && remainingDistance < END_DISTANCE;
    }

    /** From the point of the line nearest to the location along the line to its end. */
    private static float distanceToEnd(List<Location> points, Location location) {
        // A line with fewer than two points has no distance left.
        if (points.size() < 2) {
            return 0;
        }
        int edge = 0;
        Location nearest = null;
        float match = Float.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            Location candidate = RouteMath.nearestPointOnEdge(location, points.get(i), points.get(i + 1));
            float distance = RouteMath.distance(location, candidate);
            // The strict comparison keeps the earliest edge when distances tie.
            if (distance < match) {
                match = distance;
                nearest = candidate;
                edge = i;
            }
        }
        // Example: points A, B, C with AB 100 m and BC 50 m. A location nearest a point 30 m past
        // A gives 70 + 50 = 120.
        float result = nearest.distanceTo(points.get(edge + 1));
        for (int i = edge + 1; i < points.size() - 1; i++) {
            result += points.get(i).distanceTo(points.get(i + 1));
        }
        return result;
    }

    /** The turn from the end of the reference into the next one. */
    private static Direction direction(RouteReference reference) {
        RouteReference next = reference.getNext();
        if (next == null) {
            return Direction.FINISH;
        }
        Location crossing = reference.getEnd();
        Location before = null;
        List<Location> points = reference.getPoints();
        // Points within 1 m of the crossing are skipped, since a near-duplicate point gives no
        // usable direction. The search in the next segment starts at its second point.
        for (int i = points.size() - 2; i >= 0 && before == null; i--) {
            before = points.get(i).distanceTo(crossing) > 1 ? points.get(i) : null;
        }
        Location after = null;
        for (int i = 1; i < next.getPoints().size() && after == null; i++) {
            after = next.getPoints().get(i).distanceTo(crossing) > 1 ? next.getPoints().get(i) : null;
        }
        // Without a usable point on either side, the turn is reported as straight.
        if (before == null || after == null) {
            return Direction.STRAIGHT;
        }
        float angle = RouteMath.turnAngle(before, crossing, after);
        float size = Math.abs(angle);
        // Example: -90 gives LEFT, 45 gives SLIGHT_RIGHT and 175 gives UTURN. Negative angles turn
        // left.
        if (size < 20) {
            return Direction.STRAIGHT;
        } else if (size < 60) {
            return angle < 0 ? Direction.SLIGHT_LEFT : Direction.SLIGHT_RIGHT;
        } else if (size < 120) {
            return angle < 0 ? Direction.LEFT : Direction.RIGHT;
        } else if (size < 170) {
            return angle < 0 ? Direction.SHARP_LEFT : Direction.SHARP_RIGHT;
        }
        return Direction.UTURN;
    }
}
