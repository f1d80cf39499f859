package de.mirorix.maps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.fragments.BaseMapFragment;

/**
 * The map of a map fragment; without a map it is not ready, adds nothing and moves nothing.
 */
public class MapWrapper {

    /**
     * Pixels kept between the bounds and the map's edges.
     */
    private static final int BOUNDS_PADDING = 48;

    private final GoogleMap map;

    public MapWrapper(GoogleMap map) {
        this.map = map;
    }

    public boolean isReady() {
        return map != null;
    }

    public GoogleMap getMap() {
        return map;
    }

    public Marker addMarker(MarkerOptions options) {
        // Null when there is no map; callers must check before using the marker.
        return map != null ? map.addMarker(options) : null;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return map != null ? map.addPolyline(options) : null;
    }

    /** Moves the camera to the point and keeps the zoom. */
    public void centerOn(LatLng target) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(target));
        }
    }

    /** The camera moves to the point and follows nothing (NONE, the one mode). */
    public void moveTo(LatLng target, BaseMapFragment.CameraMode mode) {
        centerOn(target);
    }

    public void moveTo(LatLngBounds bounds) {
        if (map != null) {
            // With padding, the map must already have been laid out; before that the Maps API
            // throws an IllegalStateException.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
        }
    }
}
