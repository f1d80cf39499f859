/*
 * Builds the map pieces for a calculated route. Both public methods first turn the route's path
 * into LatLng points through getPoints; createRouteMarkers places lettered markers at the first
 * and last point and titles them from the route's waypoints, and getRouteBounds spans a box over
 * all points. An empty path gives no markers and no bounds.
 */
package de.mirorix.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.formatting.AddressFormatter;
import de.mirorix.images.IconLoader;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers and bounds of a calculated route.
 */
public class MapHelper {

    /**
     * Only used to create the AddressFormatter for marker titles.
     */
    private final Context context;

    public MapHelper(Context context) {
        this.context = context;
    }

    /** Markers at the start and the end of the route's line, titled with the waypoints' names. */
    public List<MarkerOptions> createRouteMarkers(MapRoute route) {
        List<MarkerOptions> markers = new ArrayList<>();
        List<LatLng> points = getPoints(route);
        if (!points.isEmpty()) {
            AddressFormatter formatter = AddressFormatter.create(context);
            String[] icons = {"A", "B"};
            // A path with a single point puts both markers on the same spot.
            LatLng[] ends = {points.get(0), points.get(points.size() - 1)};
            for (int i = 0; i < 2; i++) {
                MarkerOptions marker = new MarkerOptions().position(ends[i]).icon(IconLoader.getMarkerIcon(icons[i]));
                // Titles are set only when there are at least two waypoints; the first marker
                // takes waypoint 0 and the second the last one, and waypoints in between are not
                // used.
                if (route.getWaypoints() != null && route.getWaypoints().length > 1) {
                    marker.title(formatter.formatAddress(route.getWaypoints()[i == 0 ? 0 : route.getWaypoints().length - 1]));
                }
                markers.add(marker);
            }
        }
        return markers;
    }

    /** The box around the route's line; null when it has no points. */
    public LatLngBounds getRouteBounds(MapRoute route) {
        List<LatLng> points = getPoints(route);
        if (points.isEmpty()) {
            return null;
        }
        // LatLngBounds.Builder.build throws when no point was included, which is why an empty path
        // returns null above.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        return bounds.build();
    }

    /**
     * The path is converted anew on each call, so markers and bounds each do their own conversion
     * of the same route.
     */
    private static List<LatLng> getPoints(MapRoute route) {
        List<LatLng> points = new ArrayList<>();
        for (Location location : GeoUtils.toLocations(route.getPath())) {
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return points;
    }
}
