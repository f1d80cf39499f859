/*
 * Lets a subclass screen edit a WayOptions object and returns it to the calling activity. Once the
 * view exists, the options are read from saved state or from the fragment arguments and shown on a
 * FloatSeekBar, which the subclass must bind first through bindSpeedBar. Each accepted change goes
 * through sendResult, which shows the options again and finishes the activity with the options in
 * the result intent. Accepted changes are a user drag of the speed bar, a different way type or
 * round-tour flag, or the reset menu item.
 */
package de.mirorix.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.zendelix.framework.activity.ActivityTransitions;

import com.zendelix.format.AreaFormatter;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.WayOptions;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.views.FloatSeekBar;

/**
 * Fragment for displaying {@link de.mirorix.bundles.WayOptions}. Should not be instantiated directly, but only as a base class.
 */
public abstract class BaseWayOptionsFragment extends BaseFragment {

    /**
     * Set only by bindSpeedBar, and applyOptions uses it directly, so a subclass must call
     * bindSpeedBar before onViewCreated reaches applyOptions.
     */
    private FloatSeekBar speedBar;

    /**
     * Read in onViewCreated, changed by the setters and the reset item, and written under
     * "wayoptions" both for saved state and for the result.
     */
    private WayOptions wayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes priority over the arguments so edits survive recreation; the chosen
        // bundle must hold options under "wayoptions" because applyOptions uses them at once.
        wayOptions = readOptions(savedInstanceState != null ? savedInstanceState : getArguments());
        applyOptions(wayOptions);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reset_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Only the reset item is consumed; any other item returns false so other menu handlers can
        // still take it.
        switch (item.getItemId()) {
            case R.id.reset_menu_item: {
                wayOptions.resetToDefaults();
                sendResult();
                break;
            }
            default: {
                consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveOptions(outState);
    }

    protected void bindSpeedBar(View viewParent, int idResource) {
        speedBar = (FloatSeekBar) viewParent.findViewById(idResource);
        // A starting minimum only; applyOptions replaces the range with the one from the
        // SpeedDefinition.
        speedBar.setMinValue(1.0f);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes, such as setValue in applyOptions, report fromUser as false
                // and are ignored, so showing a value does not count as choosing it and end the
                // screen.
                if (fromUser) {
                    setSpeed(speedBar.getValue());
                }
            }
        });
    }

    protected void applyOptions(WayOptions options) {
        SpeedDefinition speedDef = options.getSpeedDefinition();
        speedBar.setMinValue(speedDef.getMinimumSpeed());
        speedBar.setMaxValue(speedDef.getMaximumSpeed());
        speedBar.setValue(options.getSpeed());
    }

    /** The formatter of speeds in km/h, in the user's units. */
    protected AreaFormatter getSpeedFormatter() {
        return FormatterFactory.forFragment(this).getAreaFormatter();
    }

    /**
     * Unlike the type and flag setters there is no equality check, so every call finishes the
     * screen.
     */
    protected final void setSpeed(float speedKmh) {
        wayOptions.setSpeed(speedKmh);
        sendResult();
    }

    /**
     * The type and the flag end the screen only when they change: applyOptions shows the current
     * ones through the same listeners, which write them back.
     */
    protected final void setWayType(RouteType wayType) {
        if (wayType != wayOptions.getWayType()) {
            wayOptions.setWayType(wayType);
            sendResult();
        }
    }


    protected final void setRoundTour(boolean roundTour) {
        if (roundTour != wayOptions.isRoundTour()) {
            wayOptions.setRoundTour(roundTour);
            sendResult();
        }
    }

    private WayOptions readOptions(Bundle bundle) {
        return bundle.getParcelable("wayoptions");
    }

    private void saveOptions(Bundle outBundle) {
        outBundle.putParcelable("wayoptions", wayOptions);
    }

    /**
     * Shows the current options on the bar first, then finishes the activity with a result built
     * from the same options.
     */
    private void sendResult() {
        applyOptions(wayOptions);
        ActivityTransitions.finishWithResult(getActivity(), buildResultIntent());
    }

    /**
     * The options parcel sits in a Bundle under "wayoptions", and that Bundle is itself the extra
     * "wayoptions", so a reader has to unwrap twice.
     */
    private Intent buildResultIntent() {
        Bundle bundle = new Bundle();
        saveOptions(bundle);

        Intent intent = new Intent();
        intent.putExtra("wayoptions", bundle);

        return intent;
    }
}
