package de.mirorix.maps;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.routing.RoutingResult;

/**
 * A calculated route: the waypoints asked for and the routing server's result.
 */
public class MapRoute {

    private final GeoAddress[] waypoints;
    private final RoutingResult result;

    public MapRoute(GeoAddress[] waypoints, RoutingResult result) {
        this.waypoints = waypoints;
        this.result = result;
    }

    /** The line, space-separated "lng,lat[,alt]" points. */
    public String getPath() {
        return result.getGeometryString();
    }

    public GeoAddress[] getWaypoints() {
        // The array as given, not copied; the caller's changes to it show here.
        return waypoints;
    }

    public RoutingResult getResult() {
        return result;
    }
}
