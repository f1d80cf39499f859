/*
 * Lets the user choose a location by geocoding typed text, by taking the current position, or by
 * asking to go to the map instead. Typed text runs an AddressSearchTask whose result comes back
 * through onAddressSelected. The position comes from LocationService, either at once from the last
 * known fix or after a GPS request shown with a progress dialog. Every chosen address goes through
 * deliverAddress, which hands it to the host activity when that implements
 * OnAddressSelectedListener and otherwise sets it as the activity result and finishes. The
 * "adac_layout" argument picks the layout and wires an extra search button, and "openmaptext"
 * relabels the map entry.
 */
package de.mirorix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.geocoding.AddressSearchTask;
import de.mirorix.location.LocationService;
import de.mirorix.views.ADACIconButton;
import de.mirorix.views.ADACSelectionView;

public class LocationSelectionFragment extends BaseFragment implements AddressSearchTask.ResultListener, LocationService.LocationListener {

    private EditText locationEdit;
    private ProgressDialog gpsDialog;
    private OnAddressSelectedListener listener;
    private AddressSearchTask geocodeTask;
    /**
     * Read from "adac_layout"; chooses both the layout and whether the icon search button is
     * wired.
     */
    private boolean adacLayout;

    public static LocationSelectionFragment newInstance(boolean adac) {
        LocationSelectionFragment f = new LocationSelectionFragment();
        Bundle args = new Bundle();
        args.putBoolean("adac_layout", adac);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key fall back to the plain layout.
        adacLayout = getArguments() != null && getArguments().getBoolean("adac_layout", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogViewContainer dialogView = DialogViewContainer.inflate(
                adacLayout ? R.layout.location_selection_fragment_adac : R.layout.location_selection_fragment,
                inflater, container);

        View.OnKeyListener enterListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press runs one geocode
                // instead of two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        geocodeInput();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
                return false;
            }
        };

        locationEdit = dialogView.findView(R.id.location_selection_location_edit);
        locationEdit.setOnKeyListener(enterListener);

        if (adacLayout) {
            // Only the ADAC layout has this button, so it is looked up only there.
            ADACIconButton locationIconButton = dialogView.findView(R.id.location_selection_location_button);
            locationIconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    geocodeInput();
                }
            });
        }

        View openMapView = dialogView.findView(R.id.location_selection_open_map);
        openMapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMap();
                    }
                });

        View currentPositionView = dialogView.findView(R.id.location_selection_current_position);
        currentPositionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestCurrentLocation runs from the granted callback, so the location service
                // is only queried once the location permission is granted.
                getHostActivity().runWithPermission(PermissionManager.PermissionType.LOCATION, new PermissionManager.GrantedCallback() {
                    @Override
                    public void onGranted() {
                        requestCurrentLocation();
                    }
                });
            }
        });

        if (getArguments() != null) {
            // newInstance never sets this key; getInt then yields 0 and the label stays as the
            // layout defines it. Only the two view types below accept a new text.
            int titleId = getArguments().getInt("openmaptext");
            if (titleId > 0) {
                if (openMapView instanceof ListButton) {
                    ((ListButton) openMapView).setText(getString(titleId));
                } else if (openMapView instanceof ADACSelectionView) {
                    ((ADACSelectionView) openMapView).setSelectionText(getString(titleId));
                }
            }
        }

        return dialogView.getRootView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Use the host activity as listener if it implements the callback interface
        if (context instanceof OnAddressSelectedListener) {
            listener = (OnAddressSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        // The running search is cancelled so it does not report to a detached fragment.
        if (geocodeTask != null)
            geocodeTask.cancel(false);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Unregisters so a pending GPS request cannot call back after destruction.
        LocationService.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onLocationReceived(Location location) {
        // A fix is used only while the GPS dialog shows; cancelling the dialog unregisters this
        // listener, and a location arriving anyway is ignored.
        if (location != null && gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            GeoAddress geoAddress = GeoAddress.createManualFromLocation(location);
            geoAddress.setName(getString(R.string.Aktuelle_Position));
            // Removed after the first usable fix, so one request delivers one address.
            LocationService.getInstance().removeListener(this);
            deliverAddress(geoAddress);
        }
    }

    @Override
    public void onLocationUpdated(Location location) {

    }

    private void openMap() {
        // Finishes the activity with only the "open_map_requested" flag; the caller decides what
        // to open.
        Intent data = new Intent();
        data.putExtra("open_map_requested", true);
        ActivityTransitions.setResult(getActivity(), data);
        getActivity().finish();
    }

    private void deliverAddress(GeoAddress geoAddress) {
        // A null address is dropped silently; a listener takes priority over finishing the
        // activity.
        if (geoAddress != null) {
            if (listener != null)
                listener.onAddressSelected(geoAddress);
            else returnAddress(geoAddress);
        }
    }


    private void returnAddress(GeoAddress geoAddress) {
        if (geoAddress != null) {
            Intent data = new Intent();
            // Returned under the "geoAddress" key, the same key the map picker uses for its
            // result.
            data.putExtra("geoAddress", geoAddress);
            ActivityTransitions.setResult(getActivity(), data);
            getActivity().finish();
        }
    }

    private void geocodeInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, also when the field turns out to be empty.
        imm.hideSoftInputFromWindow(locationEdit.getWindowToken(), 0);

        if (locationEdit.getText().length() > 0) {
            // The previous search is cancelled before the next starts, so geocodeTask always
            // refers to the newest one.
            if (geocodeTask != null) {
                geocodeTask.cancel(false);
            }
            geocodeTask = new AddressSearchTask(getHostActivity(), this);
            geocodeTask.executeTask(new String[] { locationEdit.getText().toString() });
        }
    }


    private void requestCurrentLocation() {
        // With a cached fix the address is delivered at once, without a dialog or a GPS request.
        if (LocationService.getInstance().hasLocation()) {
            GeoAddress geoAddress = GeoAddress.createManualFromLocation(LocationService.getInstance().getLastLocation());
            geoAddress.setName(getString(R.string.Aktuelle_Position));
            deliverAddress(geoAddress);
        } else {
            if (LocationService.getInstance().isGpsEnabled()) {
                // Indeterminate and cancelable; cancelling dismisses it and unregisters the
                // listener, which abandons the request.
                gpsDialog = ProgressDialog.show(getActivity(), "", getString(R.string._GPS_wird_abgefragt___), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        LocationService.getInstance().removeListener(LocationSelectionFragment.this);
                    }
                });
                LocationService.getInstance().requestLocation(this);
            } else {
                // With GPS off and no cached fix, the user only sees this message and nothing is
                // delivered.
                Toast.makeText(getActivity().getApplicationContext(), R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_, Toast.LENGTH_LONG).show();
            }
        }
    }



    @Override
    public void onAddressSelected(GeoAddress geoAddress) {
        deliverAddress(geoAddress);
    }

    /**
     * Implemented by a host activity that wants the address directly instead of as an activity
     * result.
     */
    public interface OnAddressSelectedListener {
        public void onAddressSelected(GeoAddress geoAddress);
    }
}
