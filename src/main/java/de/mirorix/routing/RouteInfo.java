/*
 * Answers questions about a saved route from its planning settings and its point lists per leg.
 * The way type and speed come from the default leg settings, with fallbacks. A round tour is
 * either flagged as one in those settings or detected from the points by isLoop.
 */
package de.mirorix.routing;

import android.location.Location;

import java.util.List;
import java.util.TreeMap;

/**
 * What a saved route tells of how it was planned: activity, way type, speed and whether it is a
 * round tour.
 */
public class RouteInfo {

    private final String profile;
    private final RoutingSetting defaultLeg;
    private final TreeMap<Integer, List<Location>> coordinatesByLeg;
    private final RoutingTimeConstraint timeConstraint;

    public RouteInfo(String profile, RoutingSetting defaultLeg, TreeMap<Integer, List<Location>> coordinatesByLeg,
                     RoutingTimeConstraint timeConstraint) {
        this.profile = profile;
        this.defaultLeg = defaultLeg;
        this.coordinatesByLeg = coordinatesByLeg;
        this.timeConstraint = timeConstraint;
    }

    /**
     * Whether the route ends within 10 m of its start.
     */
    public boolean isLoop() {
        if (coordinatesByLeg == null || coordinatesByLeg.isEmpty()) {
            return false;
        }
        // The TreeMap orders legs by index, so this compares the first point of the lowest leg
        // with the last point of the highest; with a single leg both come from the same list.
        List<Location> first = coordinatesByLeg.firstEntry().getValue();
        List<Location> last = coordinatesByLeg.lastEntry().getValue();
        if (first == null || first.isEmpty() || last == null || last.isEmpty()) {
            return false;
        }
        return first.get(0).distanceTo(last.get(last.size() - 1)) <= 10;
    }

    public String getIconName() {
        return profile;
    }

    public RouteType getWayType() {
        if (defaultLeg != null) {
            for (RouteType type : RouteType.values()) {
                // Matches either the key or the alias; a null way type key matches nothing and
                // falls through to WayNetwork.
                if (type.getKey().equals(defaultLeg.getWayTypeKey()) || type.getAlias().equals(defaultLeg.getWayTypeKey())) {
                    return type;
                }
            }
        }
        return RouteType.WayNetwork;
    }

    public float getSpeed(float fallback) {
        // A speed of 0 or less counts as unset, so getSpeed(4) then returns 4.
        return defaultLeg != null && defaultLeg.getSpeed() > 0 ? defaultLeg.getSpeed() : fallback;
    }

    public boolean isRoundTour() {
        return (defaultLeg != null && defaultLeg.isRoundTrip()) || isLoop();
    }
}
