/*
 * Shows tours and points of interest as markers on the base map, plus route markers and the line
 * of a detail object. All object markers are drawn from the items list. setItems, updateItems,
 * clearItems, loadObjects and showDetailItem change that list, and showItems redraws every marker
 * from it. The marker manager exists only after the map is ready, so showItems and showDetailItem
 * return early until then, and onMapCreated redraws the kept items and detail object.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.maps.MapWrapper;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The map with objects as markers. A tap on an object's marker opens its info window (titled, with
 * the option "info_window_options" if given); a tap there goes to the listener or callback, else
 * opens the object's details. Map taps, drags and taps on other markers go to the listener
 * (MapInteractionListener) and the callback (MapCallback). With the argument "category" (or
 * "show_objects", limited to "category_ids" if given) the objects around the start are loaded.
 */
public class MapFragment extends BaseMapFragment implements TourOrPoiListView, DetailsView {

    /**
     * While isProgressVisible is true, map taps are not passed to the callback; dragged markers
     * reach it through onMarkerClicked.
     */
    public interface MapCallback {
        void onPoiSelected(TourOrPoi poi);

        void onMapPointSelected(LatLng position);

        void onMarkerClicked(Marker marker);

        void onMarkerDeleted(Marker marker);

        boolean isProgressVisible();
    }

    /**
     * While isBusy is true, map taps are not passed to the listener.
     */
    public interface MapInteractionListener {
        void onTourOrPoiClick(TourOrPoi tourOrPoi);

        void onMapClick(LatLng latLng);

        void onMarkerDragStart(Marker marker);

        void onMarkerDragEnd(Marker marker);

        boolean isBusy();
    }

    private MapInteractionListener mapListener;
    private MapCallback mapCallback;
    /**
     * Kept across map creation, so onMapCreated can redraw objects set before the map was ready.
     */
    private final List<TourOrPoi> items = new ArrayList<>();
    /**
     * Markers added by showRoute and removed by clearRoute, kept apart from the object markers
     * that the marker manager clears.
     */
    private final List<Marker> routeMarkers = new ArrayList<>();
    /**
     * The object given through DetailsView; onMapCreated draws it again when a new map arrives.
     */
    private DetailedTourOrPoi detailItem;
    /**
     * The line for the detail object's geometry; it is removed before a new one is drawn, so only
     * one line exists.
     */
    private Polyline detailLine;

    public static MapFragment newInstance(Bundle args) {
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setMapListener(MapInteractionListener mapListener) {
        this.mapListener = mapListener;
    }

    public void setMapCallback(MapCallback mapCallback) {
        this.mapCallback = mapCallback;
    }

    @Override
    protected void onMapCreated(MapWrapper map) {
        GoogleMap googleMap = map.getMap();
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The listener and the callback are checked separately, and each gets the tap
                // unless it reports itself busy or showing progress.
                if (mapListener != null && !mapListener.isBusy()) {
                    mapListener.onMapClick(point);
                }
                if (mapCallback != null && !mapCallback.isProgressVisible()) {
                    mapCallback.onMapPointSelected(point);
                }
            }
        });
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                onInfoWindowTapped(marker);
            }
        });
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if (mapListener != null) {
                    mapListener.onMarkerDragStart(marker);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if (mapListener != null) {
                    mapListener.onMarkerDragEnd(marker);
                }
                if (mapCallback != null) {
                    // a routing marker dragged to a new place is chosen there again
                    mapCallback.onMarkerClicked(marker);
                }
            }
        });
        // Fits the camera to items set before the map was ready; a detail object then replaces
        // them.
        showItems(true);
        if (detailItem != null) {
            showDetailItem();
        }
        Bundle args = getArguments();
        // Objects are loaded only when no items exist yet, so a new map after items were set does
        // not trigger a reload.
        if (items.isEmpty() && args != null && (args.containsKey("category") || args.getBoolean("show_objects"))) {
            Category category = args.getParcelable("category");
            // The search center is the camera target, which onMapReady has just moved to the start
            // point or the user's position; the ids are a single category, else category_ids, else
            // null.
            loadObjects(map.getMap().getCameraPosition().target,
                    category != null ? new String[]{category.getId()} : args.getStringArray("category_ids"));
        }
    }

    /** An object's window goes to the listener or callback, else opens the details; a routing marker's deletes it. */
    private void onInfoWindowTapped(Marker marker) {
        // A marker without an object is a routing marker, and the callback deletes it only if it
        // is draggable.
        TourOrPoi poi = getMarkerManager().findPoi(marker);
        if (poi == null) {
            if (mapCallback != null && marker.isDraggable()) {
                mapCallback.onMarkerDeleted(marker);
            }
        } else if (mapListener != null || mapCallback != null) {
            if (mapListener != null) {
                mapListener.onTourOrPoiClick(poi);
            }
            if (mapCallback != null) {
                mapCallback.onPoiSelected(poi);
            }
        } else if (getActivity() instanceof DetailListTabActivity) {
            ((DetailListTabActivity) getActivity()).openDetails(poi);
        } else if (getActivity() != null) {
            DetailsTabActivity.open(getActivity(), poi);
        }
    }

    private void loadObjects(final LatLng center, final String[] categoryIds) {
        final Context context = getActivity().getApplicationContext();
        new BackgroundTask<Void, Void, List<TourOrPoi>>() {
            @Override
            protected List<TourOrPoi> doInBackground(Void... params) {
                // Runs off the UI thread and finds points of interest near the center through the
                // data client.
                return DetailListTabActivity.findObjects(DataClient.getInstance(context),
                        DetailListTabActivity.nearbyPath(TreeType.POI, center.latitude, center.longitude));
            }
        }.setCallback(getActivity(), new IntentCallback<List<TourOrPoi>>() {
            @Override
            public void onSuccess(List<TourOrPoi> found) {
                // With no category ids every found object is kept; otherwise its category id must
                // be in the array, e.g. ids {a, b} keep objects of categories a and b only.
                List<String> wanted = categoryIds != null ? Arrays.asList(categoryIds) : null;
                for (TourOrPoi poi : found) {
                    if (wanted == null || wanted.contains(poi.getCategoryId())) {
                        items.add(poi);
                    }
                }
                // Draws without moving the camera, which stays at the search center.
                showItems(false);
            }

            @Override
            public void onError() {
                ToastUtils.showToast(context, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
            }
        }).executeTask();
    }

    /** Draws the objects' markers; fit moves the camera to show them all. */
    private void showItems(boolean fit) {
        if (getMarkerManager() == null) {
            return;
        }
        getMarkerManager().clearPois();
        // The argument holds a string resource id; getInt gives 0 when the key is missing, and 0
        // means no option.
        String option = getArguments() != null && getArguments().getInt("info_window_options") != 0
                ? getString(getArguments().getInt("info_window_options")) : null;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        boolean any = false;
        for (TourOrPoi poi : items) {
            // Objects without a position get no marker and do not widen the bounds.
            if (poi.hasGeolocation()) {
                getMarkerManager().addPoiMarker(poi, option);
                bounds.include(poi.asLatLng());
                any = true;
            }
        }
        // The any flag keeps build from running when no point was included; with one object the
        // bounds shrink to a single point.
        if (fit && any) {
            getMapWrapper().moveTo(bounds.build());
        }
    }

    /** The object's marker and line (its geometry), the camera over them. */
    private void showDetailItem() {
        if (getMarkerManager() == null) {
            return;
        }
        // The detail object replaces all items, so its marker is the only object marker drawn.
        items.clear();
        items.add(detailItem);
        showItems(false);
        if (detailLine != null) {
            detailLine.remove();
            detailLine = null;
        }
        List<Location> points = GeoUtils.toLocations(detailItem.getGeometry());
        // Without geometry points the camera centers on the object's own position.
        if (points.isEmpty()) {
            getMapWrapper().centerOn(detailItem.asLatLng());
            return;
        }
        // A red line six pixels wide runs through every geometry point, and the camera moves to
        // fit them all.
        PolylineOptions line = new PolylineOptions().width(6).color(Color.RED);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Location point : points) {
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            line.add(latLng);
            bounds.include(latLng);
        }
        detailLine = getMapWrapper().addPolyline(line);
        getMapWrapper().moveTo(bounds.build());
    }

    /** Shows a route's markers (titled, if no marker has a title) and moves the camera to its bounds. */
    public void showRoute(List<MarkerOptions> markers, String title, LatLngBounds bounds) {
        // The old route markers go first, so only one route shows at a time; object markers are
        // left alone.
        clearRoute();
        for (MarkerOptions options : markers) {
            // Only markers without a title get the route title; titles that are already set are
            // kept.
            if (options.getTitle() == null) {
                options.title(title);
            }
            Marker marker = getMapWrapper().addMarker(options);
            // A null marker is not stored, so clearRoute only handles markers that were actually
            // added.
            if (marker != null) {
                routeMarkers.add(marker);
            }
        }
        if (bounds != null) {
            getMapWrapper().moveTo(bounds);
        }
    }

    public void clearRoute() {
        for (Marker marker : routeMarkers) {
            marker.remove();
        }
        routeMarkers.clear();
    }

    // TourOrPoiListView

    @Override
    public void setItems(Collection<TourOrPoi> tourOrPois) {
        items.clear();
        items.addAll(tourOrPois);
        // Replacing the items fits the camera to them, while updateItems, refresh and clearItems
        // redraw without moving it.
        showItems(true);
    }

    @Override
    public void setItemsWithSelection(Collection<TourOrPoi> tourOrPois, TourOrPoi selection) {
        setItems(tourOrPois);
        // Centering runs after the fit in setItems, so the selection ends up in the middle.
        if (selection != null && selection.hasGeolocation()) {
            getMapWrapper().centerOn(selection.asLatLng());
        }
    }

    @Override
    public void setItemsWithExtras(Collection<TourOrPoi> tourOrPois, Collection<TourOrPoi> extras) {
        // The extras get no markers; only the main objects are drawn.
        setItems(tourOrPois);
    }

    @Override
    public void setCategories(List<Category> categories, TreeType treeType) {
    }

    @Override
    public void updateItems(Collection<TourOrPoi> add, Collection<TourOrPoi> remove) {
        // Removal runs before adding, so an object that is both removed and added stays; matching
        // uses TourOrPoi's equals.
        items.removeAll(remove);
        items.addAll(add);
        showItems(false);
    }

    @Override
    public void refresh() {
        showItems(false);
    }

    @Override
    public void clearItems() {
        items.clear();
        showItems(false);
    }

    // DetailsView

    @Override
    public void onPoiChanged(DetailedTourOrPoi poi) {
        detailItem = poi;
        // Before the map is ready showDetailItem returns early, and onMapCreated draws the kept
        // object later.
        showDetailItem();
    }

    @Override
    public void onPoiSelected(DetailedTourOrPoi poi) {
        // Selecting an object is handled the same way as a change.
        onPoiChanged(poi);
    }
}
