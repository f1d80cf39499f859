package de.mirorix.maps;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.images.IconLoader;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The markers of a map: the objects shown on it, each known by its marker, and the intermediate
 * waypoints of a route.
 */
public class MarkerManager {

    private final MapWrapper map;
    /**
     * Only markers actually added are kept, so every key is a marker on the map until clearPois.
     */
    private final Map<Marker, TourOrPoi> pois = new HashMap<>();
    private final List<Marker> waypointMarkers = new ArrayList<>();

    public MarkerManager(MapWrapper map) {
        this.map = map;
    }

    public boolean isEnabled() {
        return map.isReady();
    }

    public Marker addMarker(MarkerOptions options) {
        return map.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    /** Start and destination have their own markers; the waypoints between get small ones. */
    public void setRouteMarkers(GeoAddress[] waypoints) {
        // The old intermediate markers are removed first, also when the new route has none.
        for (Marker marker : waypointMarkers) {
            marker.remove();
        }
        waypointMarkers.clear();
        // Skips the first and last waypoints; e.g. four waypoints give markers titled "1" and "2",
        // and fewer than three give none.
        for (int i = 1; waypoints != null && i < waypoints.length - 1; i++) {
            waypointMarkers.add(map.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(waypoints[i]))
                    .title(String.valueOf(i)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
        }
    }

    /** The snippet is the label of the info window's option, if any. */
    public Marker addPoiMarker(TourOrPoi poi, String snippet) {
        Marker marker = map.addMarker(new MarkerOptions().position(poi.asLatLng()).title(poi.getTitle())
                .snippet(snippet).icon(IconLoader.getMarkerIcon(poi.getIconName())));
        // Null when the map is not ready; then nothing is remembered.
        if (marker != null) {
            pois.put(marker, poi);
        }
        return marker;
    }

    /** Null for a marker that shows no object. */
    public TourOrPoi findPoi(Marker marker) {
        return pois.get(marker);
    }

    public void clearPois() {
        // Waypoint markers are left alone; only object markers go.
        for (Marker marker : pois.keySet()) {
            marker.remove();
        }
        pois.clear();
    }
}
