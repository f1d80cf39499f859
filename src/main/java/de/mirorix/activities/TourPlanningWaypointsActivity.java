/*
 * Shows a tour's waypoint list and sits between the tour planner tab screen and the
 * single-waypoint planner and the routing map. Each waypoint is edited in TourPlanningSubActivity,
 * and a result can either open the map or be passed back through setResult to the screen that
 * opened this one. Deleting all waypoints needs confirmation in dialog 5 and is then done by the
 * list fragment.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.NavigationMode;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.routing.IWaylistListener;
import de.mirorix.routing.TourWayListFragment;
import de.mirorix.routing.WaylistFragment;

public class TourPlanningWaypointsActivity extends BaseActivity implements IWaylistListener {

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * Activity Callbacks
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader(AppConfig.getTourPlannerUrl());
        setTitleRes(R.string.Wegpunkte);

        if (savedInstanceState == null) {
            // ICONGRIDADAC uses TourWayListFragment, other modes use WaylistFragment; only the
            // tour id from the routing bundle is passed as arguments.
            NavigationMode appInfo = NavigationMode.getInstance();

            Fragment wayListFragment;
            switch (appInfo) {
                case ICONGRIDADAC:
                    wayListFragment = new TourWayListFragment();
                    break;
                default:
                    wayListFragment = new WaylistFragment();
                    break;
            }

            RoutingBundle routingBundle = getIntent().getParcelableExtra("routing_bundle");
            Bundle bundle = new Bundle();
            bundle.putString("tour_id", routingBundle.getTourId());
            wayListFragment.setArguments(bundle);
            addFragment(wayListFragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Request 56 comes from editWaypoint and 57 from openRoutingMap; the result code is passed
        // back so the tour planner can commit the tour.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 56) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                // The waypoint planner can ask for the map instead of returning; any other OK
                // result ends with this screen's result set to OK.
                if (data.hasExtra("open_map_requested")) {
                    openRoutingMap();
                } else {
                    setResult(resultCode);
                }
            }
        } else if (requestCode == 57) {
            // Whatever the map returns becomes this screen's result, including a cancel.
            setResult(resultCode);
        }
    }

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * Fragment Callbacks
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    @Override
    public void requestDeleteWaypoints() {
        showConfirmDialog(5,
                R.string.Wegpunkte_loeschen,
                R.string.Sollen_die_Wegpunkte_wirklich_geloescht_werden_,
                R.string.yes,
                R.string.no,
                true);
    }

    @Override
    public void onWaypointsUpdated() {
    }

    @Override
    public void editWaypoint(int position, String tourId) {
        // Weg planen

        Intent intent = new Intent(this, TourPlanningSubActivity.class);
        intent.putExtra("tour_id", tourId);
        intent.putExtra("ROUTING_LIST_POSITION", position);

        // The tour id and list position tell TourPlanningSubActivity which tour and which waypoint
        // to plan.
        startActivityForResult(intent, 56);
    }

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * DialogListener Callbacks
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    @Override
    public boolean onDialogResult(int requestCode,
                        DialogResults.ButtonAction buttonAction,
                        Intent intent) {
        boolean handled = true;
        switch (requestCode) {
            case 5:
                if (buttonAction == DialogResults.ButtonAction.POSITIVE) {
                    WaylistFragment waylistFragment;
                    NavigationMode appInfo = NavigationMode.getInstance();
                    // The fragment is looked up by the same mode rule used in onCreate;
                    // TourWayListFragment fits the WaylistFragment variable as its subtype.
                    switch (appInfo) {
                        case ICONGRIDADAC:
                            waylistFragment = findFragment(TourWayListFragment.class);
                            break;
                        default:
                            waylistFragment = findFragment(WaylistFragment.class);
                            break;
                    }
                    // A missing fragment is skipped, so a yes without a list does nothing.
                    if (waylistFragment != null) {
                        waylistFragment.clearRoute();
                    }
                }
                break;
            default:
                handled = super.onDialogResult(requestCode, buttonAction, intent);
                break;
        }
        return handled;
    }

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * private Methods
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    private void openRoutingMap() {
        Intent intent = new Intent(this, GMapActivity.class);
        intent.putExtra("ROUTING_MODE", true);
        NavigationExtras.setHeaderText(intent, AppConfig.getTourPlannerUrl());
        // Category and routing bundle are passed on unchanged from the intent that opened this
        // screen.
        intent.putExtra("category", (Parcelable) getIntent().getParcelableExtra("category"));
        intent.putExtra("routing_bundle", (Parcelable) getIntent().getParcelableExtra("routing_bundle"));

        startActivityForResult(intent, 57);
    }
}
