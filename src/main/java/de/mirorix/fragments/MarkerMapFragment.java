/*
 * Map picker that lets the user fix a location by tapping the map, tapping a POI or dragging the
 * marker, and returns it to the calling activity. Each pick replaces the marker, stores a
 * provisional address and starts a GeocodeTask. The task reverse-geocodes in the background and
 * builds new marker options with the formatted address; back on the UI thread it stores the
 * resolved address, replaces the marker and moves the camera. The fields address, marker and
 * geocodeTask tie this together: the finish menu item shows only while address is set, and only
 * the task held in geocodeTask writes its results back. The map is a child MapFragment added under
 * the tag "markermap" and found again by that tag.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.CompositeReverseGeocoder;
import com.zendelix.geocoding.GeoAddress;
import de.mirorix.framework.BaseAsyncTask;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.geocoding.GeocoderFactory;
import de.mirorix.images.IconLoader;
import de.mirorix.maps.MapWrapper;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;
import de.mirorix.utils.GeoUtils;

public class MarkerMapFragment extends BaseFragment implements MapFragment.MapInteractionListener {

    /**
     * The marker currently on the map; replaceMarker removes it before adding the next one.
     */
    private Marker marker;
    private ProgressBar progressBar;
    /**
     * The address to return; null while the marker is being dragged, which hides the finish item.
     */
    private GeoAddress address;
    /**
     * The latest geocoding task; a replaced task compares itself with this field in onCancelled
     * and backs off.
     */
    private GeocodeTask geocodeTask;

    public static MarkerMapFragment newInstance(Bundle args) {
        MarkerMapFragment markerMapFragment = new MarkerMapFragment();
        markerMapFragment.setArguments(args);
        return markerMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the finish item from onCreateOptionsMenu to appear.
        setHasOptionsMenu(true);

        if (getArguments() != null && getArguments().containsKey("geoAddress")) {
            GeoAddress geoAddress = getArguments().getParcelable("geoAddress");
            if (geoAddress != null) {
                address = geoAddress;
                // Starts geocoding the passed-in address before the map exists. replaceMarker adds
                // a marker only if the map is ready when the task finishes, while onResume centers
                // the map on this address either way.
                geocodeAndShow(address);
            }
        }
    }


    private void geocodeAndShow(GeoAddress geoAddress) {
        if (geocodeTask != null) {
            // Cancelled before the field is reassigned, so when the old task's onCancelled runs it
            // finds geocodeTask pointing to the new task and returns without touching address or
            // marker.
            geocodeTask.cancel(false);
        }
        geocodeTask = new GeocodeTask(getActivity());
        geocodeTask.executeTask(new GeoAddress[]{ geoAddress });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.progress_fragment_holder, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);

        // On recreation the fragment manager restores the map fragment itself, so it is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Tells the map fragment which string to show as the info window option.
            args.putInt("info_window_options", R.string.Als_Standort_verwenden);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.progress_fragment_container, MapFragment.newInstance(args), "markermap")
                    .commit();
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MapFragment mapFragment = getMapFragment();
        if (mapFragment != null) {
            // Registers for clicks and drags on each resume; without a map fragment there is
            // neither a listener nor centering.
            mapFragment.setMapListener(this);

            if (address != null) {
                // Center the map on the address once the map is ready
                mapFragment.runWhenMapReady(new BaseMapFragment.MapReadyCallback() {
                    @Override
                    public void onMapReady(MapWrapper googleMap) {
                        // Reads address when the map becomes ready, which may already be the
                        // geocoded result instead of the argument.
                        googleMap.centerOn(GeoUtils.toLatLng(address));
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        if (geocodeTask != null) {
            geocodeTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The marker lives on the map, so it is removed together with this fragment's view.
        if (marker != null)
            marker.remove();
        AppLog.debug(getClass(), "onDestroyView() removed marker");
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.finish_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.finish_menu_item);
        if (item != null) {
            // Kept in step with address; each supportInvalidateOptionsMenu call runs this again.
            item.setVisible(address != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the finish item is handled; any other item returns false for other handlers.
        boolean result = false;
        if (item.getItemId() == R.id.finish_menu_item) {
            finishWithAddress(address);
            result = true;
        }
        return result;
    }

    private void placeMarker(LatLng latLng, final String title) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        markerOptions.title(getString(R.string.Standort));
        markerOptions.icon(IconLoader.getMarkerIcon("currentCondition"));
        // The marker appears at the tapped point at once, ahead of the lookup.
        replaceMarker(markerOptions);

        // A provisional address built from the raw coordinates, kept until geocoding replaces it.
        address = GeoAddress.fromCoordinates(latLng.latitude, latLng.longitude);
        address.setName(title);

        // A non-empty title, which only POI taps supply, marks the address as manual; map taps
        // pass null and keep the default source.
        if (StringUtils.isNotEmpty(title)) {
            address.setSource(GeoAddress.AddressSource.MANUAL);
        }

        geocodeAndShow(address);
    }


    @Override
    public void onTourOrPoiClick(TourOrPoi tourOrPoi) {
        // The POI's coordinates and title become the marker position and the address name.
        placeMarker(tourOrPoi.asLatLng(), tourOrPoi.getTitle());
    }


    @Override
    public void onMapClick(LatLng latLng) {
        placeMarker(latLng, null);
    }


    @Override
    public void onMarkerDragStart(Marker marker) {
        // Clearing address hides the finish item so a position in mid-drag cannot be returned.
        address = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The dragged position is geocoded without a name; address stays null until the task
        // writes its result.
        geocodeAndShow(GeoAddress.fromCoordinates(marker.getPosition().latitude, marker.getPosition().longitude));
    }

    private void finishWithAddress(GeoAddress geoAddress) {
        // A null address still finishes the activity, only without a result.
        if (geoAddress != null) {
            Intent data = new Intent();
            data.putExtra("geoAddress", geoAddress);
            ActivityTransitions.setResult(getActivity(), data);
        }
        getActivity().finish();
    }

    private void replaceMarker(MarkerOptions markerOptions) {
        // The old marker is removed even when no new one can be added because the map is not ready
        // yet.
        if (marker != null) {
            marker.remove();
        }
        if (markerOptions != null) {
            MapWrapper map = getMap();
            if (map != null && map.isReady()) {
                marker = map.addMarker(markerOptions);
            }
        }
    }


    private MapWrapper getMap() {
        MapFragment mapFragment = getMapFragment();
        return mapFragment != null ? mapFragment.getMapWrapper() : null;
    }

    private MapFragment getMapFragment() {
        if (hasHostActivity()) {
            FragmentActivity activity = getHostActivity();
            return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("markermap");
        }
        return null;
    }

    @Override
    public boolean isBusy() {
        // Busy only while the current task reports RUNNING; a finished or never-started task
        // counts as idle.
        return geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Reverse-geocodes one address in the background and hands its outcome back through its
     * fields; its String result is always null.
     */
    private class GeocodeTask extends BaseAsyncTask<GeoAddress, Void, String> {
        private CompositeReverseGeocoder geocoder;
        private MarkerOptions markerOptions;
        private GeoAddress geocoded;

        GeocodeTask(Context c) {
            this.geocoder = GeocoderFactory.createReverseGeocoder(c);
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            // Dragging is blocked while the lookup runs; the replacement marker built in
            // doInBackground is draggable again.
            if (marker != null)
                marker.setDraggable(false);
        }

        @Override
        protected String doInBackground(GeoAddress... geoAddresses) {
            // Only the first address passed to the task is used.
            GeoAddress address = geoAddresses[0];

            if (address != null) {
                markerOptions = new MarkerOptions();
                markerOptions.title(getString(R.string.Standort));
                markerOptions.draggable(true);
                markerOptions.icon(IconLoader.getMarkerIcon("currentCondition"));

                // Addresses reported as known are shown as they are; any other address is
                // reverse-geocoded first.
                if (address.isKnown() == false) {
                    GeoAddress geoAddress = geocode(address);
                    if (geoAddress != null) {
                        // Kept by the task; it is handed to the fragment on the UI thread unless a
                        // newer task replaced this one.
                        geocoded = geoAddress;
                        // The formatted address becomes the marker's info snippet, and the marker
                        // moves to the geocoded position.
                        markerOptions.snippet(getAppComponents().getAddressFormatter().formatAddress(geoAddress));
                        markerOptions.position(GeoUtils.toLatLng(geoAddress));
                    }
                } else {
                    markerOptions.snippet(getAppComponents().getAddressFormatter().formatAddress(address));
                    markerOptions.position(GeoUtils.toLatLng(address));
                }
            }

            return null;
        }

        private GeoAddress geocode(GeoAddress geoAddress) {
            // Starts from the input, so a failed or empty lookup returns it unchanged.
            GeoAddress address = geoAddress;

            try {
                GeoAddress result = geocoder.reverseGeocode(geoAddress);
                if (result == null) {
                    throw new Exception("Empty result from geocorder");
                }
                address = result;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure cancels the task, so the outcome reaches onCancelled; because the
                // unchanged input is non-null, geocoded then holds the raw coordinates and the
                // marker is drawn there.
                cancel(false);
            }

            return address;
        }


        @Override
        protected void onPostExecute(String result) {
            // A task cancelled after its work finished is handled exactly as in onCancelled.
            if (isCancelled()) {
                onCancelled();
            } else {
                if (geocoded != null)
                    MarkerMapFragment.this.address = geocoded;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                FragmentActivity activity = MarkerMapFragment.this.getActivity();
                if (activity != null)
                    activity.supportInvalidateOptionsMenu();

                // Draws the marker from the task's options, then moves the camera to its position.
                replaceMarker(markerOptions);
                if (markerOptions != null) {
                    MapWrapper map = getMap();
                    if (map != null && map.isReady()) {
                        map.moveTo(markerOptions.getPosition(), BaseMapFragment.CameraMode.NONE);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            // A task replaced by a newer one leaves the address and the marker to that one.
            if (geocodeTask != this)
                return;
            if (geocoded != null)
                MarkerMapFragment.this.address = geocoded;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            replaceMarker(markerOptions);
        }
    }
}
