/*
 * Hosts a map view and wraps the map once it arrives asynchronously. Until onMapReady runs, the
 * wrapper holds no map, callbacks given to runWhenMapReady wait in a list and the marker manager
 * is null. onMapReady builds the wrapper and marker manager, places the camera and lets the
 * subclass set up the map through onMapCreated. It then runs and clears the waiting callbacks and
 * tells the marker manager listener.
 */
package de.mirorix.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.location.LocationService;
import de.mirorix.maps.MapWrapper;
import de.mirorix.maps.MarkerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A map in a fragment. The map comes later than the view: work that needs it waits in
 * runWhenMapReady. The camera starts at the app's start point (or the user's position).
 */
public abstract class BaseMapFragment extends BaseFragment implements OnMapReadyCallback {

    public enum CameraMode {
        NONE
    }

    public interface MapReadyCallback {
        void onMapReady(MapWrapper map);
    }

    public interface MarkerManagerListener {
        void onMarkerManagerReady(MarkerManager markerManager);
    }

    /**
     * Starts as a wrapper around no map, so getMapWrapper does not return null and runWhenMapReady
     * can ask isReady before the map exists.
     */
    private MapWrapper mapWrapper = new MapWrapper(null);
    private MarkerManager markerManager;
    private MarkerManagerListener markerManagerListener;
    private final List<MapReadyCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ((MapView) view.findViewById(R.id.map_view)).getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mapWrapper = new MapWrapper(map);
        markerManager = new MarkerManager(mapWrapper);
        LatLng target = FlavorConfig.getStartPoint();
        // The last known location replaces the start point only when the flavor asks for it and a
        // location exists; otherwise the camera goes to the flavor's start point, at the flavor's
        // zoom level either way.
        if (FlavorConfig.isStartMapAtUserPosition() && LocationService.getInstance().hasLocation()) {
            Location location = LocationService.getInstance().getLastLocation();
            target = new LatLng(location.getLatitude(), location.getLongitude());
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, FlavorConfig.getZoomLevel()));
        onMapCreated(mapWrapper);
        // The list is copied and cleared before the callbacks run, so a callback that registers
        // another does not change the list being iterated.
        List<MapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (MapReadyCallback callback : callbacks) {
            callback.onMapReady(mapWrapper);
        }
        if (markerManagerListener != null) {
            markerManagerListener.onMarkerManagerReady(markerManager);
        }
    }

    /** The new map, before the waiting callbacks run. */
    protected abstract void onMapCreated(MapWrapper map);

    /**
     * Runs the callback at once if the wrapper is ready, else keeps it until onMapReady; the
     * caller cannot tell which happened.
     */
    public void runWhenMapReady(MapReadyCallback callback) {
        if (mapWrapper.isReady()) {
            callback.onMapReady(mapWrapper);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /** The listener is told at once if the map is ready, and again for each new map. */
    public void setMarkerManagerListener(MarkerManagerListener listener) {
        markerManagerListener = listener;
        if (markerManager != null) {
            listener.onMarkerManagerReady(markerManager);
        }
    }

    public MapWrapper getMapWrapper() {
        return mapWrapper;
    }

    /** Null until the map is ready. */
    public MarkerManager getMarkerManager() {
        return markerManager;
    }
}
