/*
 * Hosts a MapFragment under the tag "markermap" with a progress bar above it, and turns map
 * interactions into AToBRoutingListener calls on the host activity, which must implement that
 * interface. It draws a MapRoute as a polyline plus route markers. It tracks the markers and
 * polylines it added so showMarkers, drawRoute and onDestroyView can remove them again. The map
 * fragment is added to the activity's fragment manager and always looked up there by tag, so it is
 * only available after that transaction has run.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.util.AppLog;
import de.mirorix.maps.MapRoute;
import de.mirorix.maps.MarkerManager;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkerMapProgressFragment extends BaseFragment implements MapFragment.MapCallback {
    private ProgressBar progressBar;
    private HashMap<Marker, Object> markerObjects;
    private List<Polyline> polylines;

    private boolean progressVisible;
    private AToBRoutingFragment.AToBRoutingListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        polylines = new ArrayList<>();
        markerObjects = new HashMap<>();
        progressVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progress_fragment_holder, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // Only the first creation adds the map; after recreation the fragment manager restores the
        // existing one, so no second map is stacked.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            if (getArguments() != null && getArguments().containsKey("category")) {
                args.putParcelable("category", getArguments().getParcelable("category"));
            }

            // Added through the activity's fragment manager rather than a child manager, which is
            // why getMapFragment searches the activity.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.progress_fragment_container, MapFragment.newInstance(args), "markermap")
                    .commit();
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (AToBRoutingFragment.AToBRoutingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AToBRoutingListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added to a running activity, this fragment resumes before the map's add transaction runs;
        // the map is then wired at the next resume.
        if (getMapFragment() == null) {
            return;
        }
        getMapFragment().setMapCallback(this);
        // Once the map's marker manager is ready, the activity is asked to reset routing.
        getMapFragment().setMarkerManagerListener(new BaseMapFragment.MarkerManagerListener() {
            @Override
            public void onMarkerManagerReady(MarkerManager markerManager) {
                if (listener != null) {
                    listener.onRoutingReset();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        clearMarkers();
        clearRoute();
        AppLog.debug(getClass(), "onDestroyView() removed markers and polylines");
        super.onDestroyView();
    }

    /**
     * Only a non-empty title marks the address as manual. Map taps pass a null title and keep
     * whatever source fromCoordinates sets.
     */
    private void notifyAddress(LatLng position, String title) {
        GeoAddress address = GeoAddress.fromCoordinates(position.latitude, position.longitude);
        address.setName(title);
        if (StringUtils.hasText(title)) {
            address.setSource(GeoAddress.AddressSource.MANUAL);
        }
        if (listener != null) {
            listener.onAddressChosen(address);
        }
    }

    @Override
    public void onPoiSelected(TourOrPoi poi) {
        notifyAddress(poi.asLatLng(), poi.getTitle());
    }

    @Override
    public void onMapPointSelected(LatLng position) {
        notifyAddress(position, null);
    }

    @Override
    public void onMarkerClicked(Marker marker) {
        GeoAddress address = GeoAddress.fromCoordinates(marker.getPosition().latitude, marker.getPosition().longitude);
        if (listener != null) {
            // The marker's title is passed along as the query for this position.
            listener.onNamedAddressChosen(address, marker.getTitle());
        }
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        if (listener != null) {
            // The title is reported before the marker is removed, first from tracking and then
            // from the map.
            listener.onQueryChanged(marker.getTitle());
        }

        markerObjects.remove(marker);
        marker.remove();
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces all previously shown markers. Map values stay null because only the keys are used
     * for removal. The caller's list is emptied afterwards.
     */
    public void showMarkers(ArrayList<MarkerOptions> markerOptions) {
        clearMarkers();
        for (MarkerOptions mo : markerOptions) {
            markerObjects.put(getMarkerManager().addMarker(mo), null);
        }
        markerOptions.clear();
    }

    public void drawRoute(MapRoute route) {
        clearRoute();
        if (route != null) {
            // The path is space-separated "lng,lat" pairs, longitude first. Example: "13.85,46.61
            // 13.86,46.62" becomes LatLng(46.61, 13.85) then LatLng(46.62, 13.86). A pair without
            // a comma or with a non-numeric value throws.
            if (route.getPath() != null && route.getPath().length() > 0) {
                for (Polyline p : polylines) {
                    p.remove();
                }

                // Width 6 dp, z-index 2, and a red colour with alpha 200 of 255.
                PolylineOptions options = new PolylineOptions()
                        .width(DisplayUtils.dpToPx(getContext(), 6))
                        .zIndex(2)
                        .color(Color.argb(200, 255, 50, 50));
                String[] pairs = route.getPath().split(" ");
                for (String pair : pairs) {
                    String[] values = pair.split(",");
                    double lat = Double.valueOf(values[1]);
                    double lng = Double.valueOf(values[0]);
                    LatLng location = new LatLng(lat, lng);
                    options.add(location);
                }
                polylines.add(getMarkerManager().addPolyline(options));
            }

            // Waypoint markers go through the MarkerManager only while it is enabled, but
            // showRouteMarkers always passes the route markers and bounds to the map fragment.
            if (getMarkerManager().isEnabled()) {
                getMarkerManager().setRouteMarkers(route.getWaypoints());
            }
            showRouteMarkers(route);
        }
    }

    @Override
    public boolean isProgressVisible() {
        return progressVisible;
    }

    /**
     * Removes only markers added by showMarkers, not route markers.
     */
    private void clearMarkers() {
        for (Marker m : markerObjects.keySet()) {
            m.remove();
        }
        markerObjects.clear();
    }

    /**
     * Clears the map fragment's route overlay as well as the polylines this fragment drew.
     */
    private void clearRoute() {
        getMapFragment().clearRoute();
        for (Polyline p : polylines) {
            p.remove();
        }
        polylines.clear();
    }

    private void showRouteMarkers(MapRoute route) {
        if (route != null) {
            getMapFragment().showRoute(getAppComponents().getMapHelper().createRouteMarkers(route),
                    "",
                    getAppComponents().getMapHelper().getRouteBounds(route));
        } else {
            getMapFragment().clearRoute();
        }
    }

    private MarkerManager getMarkerManager() {
        return getMapFragment().getMarkerManager();
    }

    /**
     * Returns null until the child map fragment has been added; callers other than onResume
     * dereference it directly.
     */
    private MapFragment getMapFragment() {
        return (MapFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("markermap");
    }
}
