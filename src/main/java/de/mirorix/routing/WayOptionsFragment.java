/*
 * Builds another way-options screen from list buttons. It has a speed seek bar handed to the base
 * class with a plain speed label, a check box for round tours, and a group of four buttons, one
 * per RouteType. User changes go to the base class through setRoundTour and setWayType.
 * applyOptions writes stored options back into the label, the button group and the check box.
 */
package de.mirorix.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendelix.framework.views.ListButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.WayOptions;

/**
 * A fragment that presents the available options that the router takes into
 * account when computing a route.
 */
public class WayOptionsFragment extends BaseWayOptionsFragment {

    private TextView speedText;
    private ListButton roundTripCheckBox;
    private ListButton.ButtonGroup typeButtons;

    public WayOptionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tourplanning_wayoptions,
                container, false);

        bindSpeedBar(rootView, R.id.tourplanning_options_seekbar);

        speedText = (TextView) rootView
                .findViewById(R.id.tourplanning_options_speed_text);

        roundTripCheckBox = (ListButton) rootView
                .findViewById(R.id.tourplanning_options_roundtour_checkBox);
        roundTripCheckBox.setSelectionMode(ListButton.SelectionMode.Multiple);
        roundTripCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                setRoundTour(isChecked);
            }
        });

        ListButton networkButton = (ListButton) rootView
                .findViewById(R.id.tourplanning_options_network_button);
        // Each button carries its RouteType as its tag, and the group listener casts the tag back.
        // Every button added to the group therefore needs a RouteType tag.
        networkButton.setTag(RouteType.WayNetwork);

        ListButton shortwayButton = (ListButton) rootView
                .findViewById(R.id.tourplanning_options_shortway_button);
        shortwayButton.setTag(RouteType.ShortWay);

        ListButton fastwayButton = (ListButton) rootView
                .findViewById(R.id.tourplanning_options_fastway_button);
        fastwayButton.setTag(RouteType.FastWay);

        ListButton flatwayButton = (ListButton) rootView
                .findViewById(R.id.tourplanning_options_flatway_button);
        flatwayButton.setTag(RouteType.FlatWay);

        typeButtons = new ListButton.ButtonGroup(networkButton, shortwayButton,
                fastwayButton, flatwayButton);
        typeButtons.setOnSelectionListener(new ListButton.ButtonGroup.OnSelectionListener() {
            @Override
            public void onSelected(ListButton button) {
                // The selected button's tag becomes the way type, so the button-to-type mapping
                // lives only in the setTag calls above.
                setWayType((RouteType)button.getTag());
            }
        });

        return rootView;
    }

    @Override
    protected void applyOptions(WayOptions options) {
        super.applyOptions(options);

        // Unlike the other options screen, the label shows only the formatted speed, with no
        // caption.
        speedText.setText(getSpeedFormatter().format(options.getSpeed()));

        RouteType routeType = options.getWayType();
        if (routeType != null) {
            // A null way type, or one with no matching button, leaves the group's selection as it
            // was.
            ListButton activeButton = typeButtons.findButtonById(routeType.getId());
            if (activeButton != null) {
                activeButton.setChecked(true);
            }
        }

        // The check box is set straight from the options, without the compare-before-set step the
        // other options screen uses.
        roundTripCheckBox.setChecked(options.isRoundTour());
    }
}
