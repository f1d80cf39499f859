/*
 * Shows the way options editor for the tour planner, picking the ADAC fragment in ICONGRIDADAC
 * mode and the standard one otherwise. The nested "wayoptions" Bundle from the intent becomes the
 * fragment's arguments.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.NavigationMode;
import de.mirorix.routing.AdacWayOptionsFragment;
import de.mirorix.routing.WayOptionsFragment;
import de.mirorix.routing.BaseWayOptionsFragment;

public class TourPlanningWayOptionsActivity extends BaseActivity {

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * Activity Callbacks
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader(AppConfig.getTourPlannerUrl());
        setTitleRes(R.string.Wegeoptionen);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {
            BaseWayOptionsFragment wayOptionsFragment;

            NavigationMode appInfo = NavigationMode.getInstance();
            switch (appInfo) {
                case ICONGRIDADAC:
                    wayOptionsFragment = new AdacWayOptionsFragment();
                    break;
                default:
                    wayOptionsFragment = new WayOptionsFragment();
                    break;
            }

            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("wayoptions");

            wayOptionsFragment.setArguments(bundle);
            addFragment(wayOptionsFragment);

        }
    }

}
