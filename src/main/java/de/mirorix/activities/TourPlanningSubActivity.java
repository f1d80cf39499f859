package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.NavigationMode;
import de.mirorix.fragments.LocationSelectionFragment;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanFactory;

/**
 * Picks a waypoint of the tour's route plan: the chosen address replaces the one at
 * "ROUTING_LIST_POSITION" or, at a position past the last one, is appended.
 */
public class TourPlanningSubActivity extends BaseActivity implements LocationSelectionFragment.OnAddressSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(AppConfig.getTourPlannerUrl());
        setTitleRes(R.string.Wegpunkt_auswaehlen);
        if (savedInstanceState == null) {
            // Only on a fresh start; after a recreation savedInstanceState is non-null and the
            // earlier fragment is kept.
            addFragment(LocationSelectionFragment.newInstance(NavigationMode.getInstance() == NavigationMode.ICONGRIDADAC));
        }
    }

    @Override
    public void onAddressSelected(GeoAddress address) {
        RoutePlan plan = RoutePlanFactory.loadRoutePlan(getIntent().getStringExtra("tour_id"));
        // Without the extra the position is -1, so the chosen address is appended.
        int position = getIntent().getIntExtra("ROUTING_LIST_POSITION", -1);
        // A negative position, or one at or past the end, appends. For example, with 3 waypoints,
        // position 3 or 7 adds a fourth.
        if (position < 0 || position >= plan.getAddressCount()) {
            plan.appendAddress(address);
        } else {
            plan.setAddress(position, address);
        }
        // The callers take an OK result with data as a change of the plan.
        ActivityTransitions.finishWithResult(this, new Intent());
    }
}
