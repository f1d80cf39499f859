/*
 * Shows the stored address of a condition as formatted text and embeds a LocationSelectionFragment
 * seeded with the same address. The address is read from the saved state, or else from the
 * fragment arguments, under "geoAddress", and is written back there when state is saved.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.fragments.LocationSelectionFragment;

/**
 * Shows the location of a condition and hosts a {@link LocationSelectionFragment} for choosing it.
 */
public class ConditionLocationFragment extends BaseFragment {

  // VIEW
  private LinearLayout locationLayout;
  private TextView locationText;

  // MODEL
  private GeoAddress location;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.condition_location_fragment, container, false);

    locationLayout = (LinearLayout) view.findViewById(R.id.location_selection_current_location_layout);
    locationText = (TextView) view.findViewById(R.id.location_selection_current_location);

    // Saved state wins over the arguments, so a recreated fragment keeps its last address instead
    // of the initial one.
    if (savedInstanceState != null) {
      restoreLocation(savedInstanceState);
    } else {
      restoreLocation(getArguments());
    }

    // The child gets a new bundle with the current address, which may be null, plus the text
    // resource for its map button.
    Bundle args = putLocation(new Bundle());
    args.putInt("openmaptext", R.string.Standort_in_Karte_setzen);

    LocationSelectionFragment fragment = new LocationSelectionFragment();
    fragment.setArguments(args);
    // replace puts a fresh child into the container each time the view is created.
    getChildFragmentManager().beginTransaction().replace(R.id.location_selection_fragment_container, fragment).commit();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    putLocation(outState);

    super.onSaveInstanceState(outState);
  }

  private Bundle putLocation(Bundle arguments) {
    arguments.putParcelable("geoAddress", location);

    return arguments;
  }

  private void restoreLocation(Bundle arguments) {
    // A null bundle leaves the address and the view unchanged.
    if (arguments != null) {
      location = arguments.getParcelable("geoAddress");

      updateLocationView();
    }
  }

  private void updateLocationView() {
    // Calls made before the views exist do nothing; a null or invalid address hides the location
    // row.
    if (locationLayout != null) {
      if (location != null && location.isValid()) {
        locationLayout.setVisibility(View.VISIBLE);
        locationText.setText(getHostActivity().getAddressFormatter().formatAddress(location));
      } else {
        locationLayout.setVisibility(View.GONE);
      }
    }
  }
}
