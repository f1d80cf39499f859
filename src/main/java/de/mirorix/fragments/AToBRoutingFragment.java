/*
 * Builds an A-to-B route from two address slots, origin at index 0 and destination at index 1, and
 * reports the result to the hosting activity's AToBRoutingListener. Setting a slot starts a
 * GeocodeTask, which turns the address into a map marker and reverse-geocodes it first when it is
 * not yet known. Once both slots are filled, the marker callback starts a RoutingTask that asks
 * RoutingClient for the route. Every address change first detaches the callbacks of pending tasks,
 * drops the current route and sets userPicked. The instance is retained, so publishResults can
 * hand the stored markers and route to a newly attached activity.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.geocoding.CompositeReverseGeocoder;
import com.zendelix.geocoding.GeoAddress;
import de.mirorix.framework.BackgroundTask;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.geocoding.AddressSearchTask;
import de.mirorix.geocoding.GeocoderFactory;
import de.mirorix.images.IconLoader;
import de.mirorix.location.LocationService;
import de.mirorix.utils.GeoUtils;
import de.mirorix.util.NetworkUtils;
import de.mirorix.maps.LocationItem;
import de.mirorix.maps.MapMarker;
import de.mirorix.maps.MapRoute;
import de.mirorix.routing.SportType;
import de.mirorix.routing.RoutingClient;
import de.mirorix.routing.RoutingResult;

public class AToBRoutingFragment extends BaseFragment {
    /**
     * Task building the marker for the slot set last; it is kept so cancelTasks can detach its
     * callback.
     */
    private GeocodeTask geocodeTask;
    /**
     * Free-text address search started by geocodeAddress; its listener is cleared by cancelTasks.
     */
    private AddressSearchTask geocodingTask;
    private RoutingTask routingTask;

    private MapRoute route;
    /**
     * Slot 0 is the origin (label "A") and slot 1 the destination (label "B"); null means the slot
     * is not chosen.
     */
    private GeoAddress[] addresses;
    /**
     * Parallel to addresses: markers[i] is the marker for addresses[i], or null once that slot is
     * cleared.
     */
    private MapMarker[] markers;
    /**
     * Set by every setAddressAt call, including the one made by useCurrentLocation, so the
     * current-location fallback can fill the origin at most once.
     */
    private boolean userPicked;

    private AToBRoutingListener listener;
    private RoutingBundle routingBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields and running tasks across activity recreation; the new activity becomes the
        // listener in onAttach.
        setRetainInstance(true);

        addresses = new GeoAddress[2];
        markers = new MapMarker[2];
        userPicked = false;

        // getArguments() is dereferenced unchecked, so the fragment must be created with arguments
        // holding "routing_bundle".
        routingBundle = getArguments().getParcelable("routing_bundle");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (AToBRoutingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AToBRoutingListener");
        }
    }

    @Override
    public void onDetach() {
        // Callbacks that arrive while detached still store the route but skip all listener calls;
        // publishResults delivers the stored state later.
        listener = null;
        super.onDetach();
    }

    public MapRoute getRoute() {
        return route;
    }

    /**
     * Only tasks in the RUNNING state count. Tasks that cancelTasks has dropped are no longer
     * referenced, so they never count even if still executing.
     */
    public boolean isTaskRunning() {
        return (geocodingTask != null && geocodingTask.getStatus() == AsyncTask.Status.RUNNING)
                || (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING)
                || (routingTask != null && routingTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    /**
     * If the fallback fires, setOriginAddress clears route before it is delivered, so the listener
     * gets a null route and the marker arrives later through the GeocodeTask callback.
     */
    public void publishResults() {
        if (listener != null) {
            useCurrentLocation();
            listener.onMarkersChanged(this.markers);
            listener.onRouteCalculated(route);
        }
    }

    /**
     * Fills the origin first; once slot 0 holds an address, every later call replaces the
     * destination. Example: calls with X, Y, Z leave origin X and destination Z.
     */
    public void setAddress(GeoAddress address) {
        if (addresses[0] == null) {
            setOriginAddress(address);
        } else {
            setDestinationAddress(address);
        }
    }

    public void setOriginAddress(GeoAddress address) {
        setAddressAt(0, address, "A");
    }

    public void setDestinationAddress(GeoAddress address) {
        setAddressAt(1, address, "B");
    }

    public void geocodeAddress(final String label, String query) {
        if (listener != null) {
            listener.setLoading(false);
        }

        AddressSearchTask.ResultListener resultListener = new AddressSearchTask.ResultListener() {
            @Override
            public void onAddressSelected(GeoAddress address) {
                // Any label other than "A" goes to the destination slot.
                if (label.equals("A")) {
                    setOriginAddress(address);
                } else {
                    setDestinationAddress(address);
                }
            }
        };
        // Kept in geocodingTask so a later address change can detach this listener through
        // cancelTasks.
        geocodingTask = new AddressSearchTask(getHostActivity(), resultListener);
        geocodingTask.executeTask(new String[]{query});
    }

    /**
     * index is the slot index, 0 or 1. The route is requested only when both addresses are present,
     * so the first marker only updates the map.
     */
    public void onMarkerChosen(int index, MapMarker marker) {
        // A null marker removes the slot's marker from what the listener shows.
        markers[index] = marker;
        if (listener != null) {
            listener.onMarkersChanged(markers);
        }

        // With only one slot filled, the map's markers are updated but no route is requested.
        if (addresses[0] == null || addresses[1] == null) {
            return;
        }

        if (listener != null) {
            listener.setLoading(true);
        }

        RouteCallback callback = new RouteCallback() {
            @Override
            public void onRouteReady(MapRoute result) {
                // Stored even without a listener, so publishResults can deliver it after
                // reattachment.
                route = result;
                if (listener != null) {
                    listener.setLoading(false);
                    listener.onRouteCalculated(result);
                }
            }
        };
        routingTask = new RoutingTask(routingBundle, callback);
        // Passes both slots as the task parameters, origin first, which RoutingTask.doInBackground
        // reads as params[0] and params[1].
        routingTask.executeTask(addresses);
    }

    // Uses the current position as origin as long as the user has not picked an address.
    private void useCurrentLocation() {
        if (!userPicked && LocationService.getInstance().hasLocation()) {
            GeoAddress address = GeoAddress.createManualFromLocation(LocationService.getInstance()
                                                                             .getLastLocation());
            address.setName(getString(R.string.Aktuelle_Position));
            setOriginAddress(address);
        }
    }

    /**
     * Pending tasks are detached before the slot is written, so a late result from an earlier
     * address cannot overwrite the new state. The route is dropped because any change to a slot
     * invalidates it.
     */
    private void setAddressAt(final int index, GeoAddress address, String label) {
        userPicked = true;
        cancelTasks();

        this.route = null;
        this.addresses[index] = address;

        if (address != null) {
            MarkerCallback callback = new MarkerCallback() {
                @Override
                public void onMarkerReady(MapMarker marker) {
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                    // A null marker means building the marker failed or was cancelled; the slot
                    // keeps its address and the loading indicator is cleared.
                    if (marker != null) {
                        onMarkerChosen(index, marker);
                    }
                }
            };

            geocodeTask = new GeocodeTask(getActivity(), callback);
            // The label ("A" or "B") becomes the marker title and selects its icon in GeocodeTask.
            geocodeTask.executeTask(new LocationItem[]{new LocationItem(addresses[index], label)});
            if (listener != null) {
                listener.setLoading(true);
            }
        } else {
            // Clearing a slot removes its marker. onMarkerChosen then returns early because a slot
            // is empty, so the listener is told explicitly that there is no route.
            onMarkerChosen(index, null);
            if (listener != null) {
                listener.onRouteCalculated(null);
            }
        }
    }

    /**
     * Nothing is cancelled here: callbacks are detached and references dropped, so results of
     * tasks still running are ignored by this fragment.
     */
    private void cancelTasks() {
        if (geocodingTask != null) {
            geocodingTask.setListener((AddressSearchTask.ResultListener) null);
            geocodingTask = null;
        }
        if (geocodeTask != null) {
            geocodeTask.detachCallback();
            geocodeTask = null;
        }
        if (routingTask != null) {
            routingTask.detachCallback();
            routingTask = null;
        }
        if (listener != null) {
            listener.setLoading(false);
        }
    }

    /**
     * A task that computes the route between two addresses and returns a MapRoute instance via callback.
     */
    private class RoutingTask extends BackgroundTask<GeoAddress, Void, MapRoute> {
        private RouteCallback routeCallback;
        private RoutingBundle routingBundle;

        public RoutingTask(RoutingBundle routingBundle, RouteCallback routeCallback) {
            this.routingBundle = routingBundle;
            this.routeCallback = routeCallback;
        }

        public void detachCallback() {
            this.routeCallback = null;
        }

        @Override
        protected MapRoute doInBackground(GeoAddress... params) {
            MapRoute route = null;
            GeoAddress origin = params[0];
            GeoAddress destination = params[1];

            // In this case the callback receives a null route, and no message is shown.
            if (origin != null && destination != null) {
                RoutingResult result = RoutingClient.routeBetween(routingBundle.getTravelMode(), routingBundle.getWayOptions(), origin, destination);
                if (result == null) {
                    cancel(false);
                } else {
                    route = new MapRoute(new GeoAddress[] {origin, destination}, result);
                }
            }

            return route;
        }

        @Override
        protected void onPostExecute(MapRoute result) {
            // The cancelled check is repeated here, so a cancelled task reports through
            // onCancelled whichever method the base class calls.
            if (isCancelled()) {
                onCancelled();
            } else if (routeCallback != null) {
                routeCallback.onRouteReady(result);
            }
        }

        @Override
        protected void onCancelled() {
            // Reports a null route first so the callback clears the loading state. The message is
            // then chosen in order: offline first, then the lifts-and-pists travel mode, then the
            // generic no-result text.
            if (routeCallback != null) {
                routeCallback.onRouteReady(null);
            }

            int message;
            if (!NetworkUtils.isOnline()) {
                message = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
            } else if (routingBundle.getTravelMode() == SportType.LiftsAndPists) {
                message = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
            } else {
                message = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
            }
            showMessage(message);
        }
    }

    /**
     * A task that builds a MapMarker for a given location item and
     * returns the object via callback.
     * If the address is not known yet, this task reverse geocodes it first.
     */
    private class GeocodeTask extends BackgroundTask<LocationItem, Void, MapMarker> {
        private CompositeReverseGeocoder geocoder;
        private MarkerCallback markerCallback;
        /**
         * Last marker delivered by onPostExecute.
         */
        private MapMarker marker;

        public GeocodeTask(Context context, MarkerCallback markerCallback) {
            // The reverse geocoder is created when the task is constructed, on the caller's
            // thread.
            this.geocoder = GeocoderFactory.createReverseGeocoder(context);
            this.markerCallback = markerCallback;
        }

        public void detachCallback() {
            this.markerCallback = null;
        }

        @Override
        protected MapMarker doInBackground(LocationItem... params) {
            MapMarker marker = null;
            GeoAddress address = null;
            LocationItem item = params[0];

            if (item != null) {
                address = item.getAddress();
            }

            // A null item or address gives a null marker; the callback then receives null and no
            // message is shown.
            if (address != null) {
                MarkerOptions options = new MarkerOptions();
                options.title(item.getTitle());
                options.draggable(true);
                options.icon(IconLoader.getMarkerIcon(item.getTitle()));

                // Known addresses are placed directly; unknown ones are reverse-geocoded first,
                // and the marker uses the geocoded address and position.
                if (address.isKnown()) {
                    options.snippet(getAppComponents().getRoutingClient()
                                            .formatCoordinates(address));
                    options.position(GeoUtils.toLatLng(address));
                    marker = new MapMarker(address, options);
                } else {
                    GeoAddress geocoded = geocode(address);
                    // On failure geocode returns the input address and cancels the task. A marker
                    // is still built here, but onPostExecute sees the cancellation and discards
                    // it.
                    if (geocoded != null) {
                        options.snippet(getAppComponents().getRoutingClient()
                                                .formatCoordinates(geocoded));
                        options.position(GeoUtils.toLatLng(geocoded));
                        marker = new MapMarker(geocoded, options);
                    }
                }
            }

            return marker;
        }

        /**
         * A null geocoder result is turned into an exception, so it takes the same path as a
         * failing call: the task is cancelled and the input address is returned.
         */
        private GeoAddress geocode(GeoAddress address) {
            try {
                GeoAddress result = this.geocoder.reverseGeocode(address);
                if (result != null) {
                    address = result;
                } else {
                    throw new Exception("Empty result from geocoder");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Cancel the task on error
                cancel(false);
            }

            return address;
        }

        @Override
        protected void onPostExecute(MapMarker result) {
            if (isCancelled()) {
                onCancelled();
            } else {
                this.marker = result;
                if (markerCallback != null) {
                    markerCallback.onMarkerReady(marker);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // The message choice matches RoutingTask.onCancelled. The null marker that follows
            // lets the setAddressAt callback clear the loading state.
            int message;
            if (!NetworkUtils.isOnline()) {
                message = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
            } else if (routingBundle.getTravelMode() == SportType.LiftsAndPists) {
                message = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
            } else {
                message = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
            }
            showMessage(message);

            if (markerCallback != null) {
                markerCallback.onMarkerReady(null);
            }
        }
    }

    private interface MarkerCallback {
        void onMarkerReady(MapMarker marker);
    }

    private interface RouteCallback {
        void onRouteReady(MapRoute route);
    }

    public interface AToBRoutingListener {
        void onAddressChosen(GeoAddress address);

        void onNamedAddressChosen(GeoAddress address, String query);

        void onRouteCalculated(MapRoute route);

        void onQueryChanged(String query);

        void onMarkersChanged(MapMarker[] markers);

        void setLoading(boolean loading);

        void onRoutingReset();
    }
}
