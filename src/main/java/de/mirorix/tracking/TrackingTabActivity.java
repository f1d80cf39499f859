/*
 * Drives the track recorder service from three buttons and mirrors its shared state. Each button
 * sends a media action to TrackRecorderService. While resumed, the screen listens for updates and
 * redraws time, distance, ascent and button states from TrackRecorderService.getState() on every
 * update. When a stop started here reaches STOPPED with points recorded, TrackingHelper opens a
 * grouped menu. Its result, handled in onActivityResult, sets the track's activity and saves the
 * track, then ends the screen with the track as result.
 */
package de.mirorix.tracking;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.views.DialogViewContainer;

import java.util.Vector;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.MediaAction;
import de.mirorix.maps.OoiLayerInfo;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.GPXTrack;
import de.mirorix.routeguidance.RouteGuidanceService;

/**
 * The track recorder: starts, pauses and stops the recording of the device location and shows
 * its time, distance and ascent. A stopped recording gets an activity chosen and is saved to the
 * user's tracks; the saved track is the screen's result "ooi". Opened with a tour's line
 * "geometryTemplate", a new recording follows that tour with route guidance.
 */
public class TrackingTabActivity extends BaseActivity implements TrackingListener {

    /**
     * Only results carrying this request code are taken as the chosen activity in
     * onActivityResult.
     */
    static final int REQUEST_ACTIVITY = 2;

    private TextView timeView;
    private TextView distanceView;
    private TextView ascentView;
    private Button startButton;
    private Button pauseButton;
    private Button stopButton;
    /**
     * Marks a stop sent from this screen, so only that stop, not any other switch to STOPPED,
     * leads on to the saving menu.
     */
    private boolean stopRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogViewContainer container = inflateContainer(R.layout.activity_tracking);
        // The followed tour supplies the title; without a tour, or without its title, the generic
        // recorded-tour header is used.
        OoiLayerInfo followedTour = getIntent().getParcelableExtra("ooi_layer_info");
        setActionBarTitle(followedTour != null && followedTour.getTitle() != null ? followedTour.getTitle()
                : NavigationExtras.headerTextFromResource(this, R.string.Aufgezeichnete_Tour));

        timeView = container.findView(R.id.tracking_time);
        distanceView = container.findView(R.id.tracking_distance);
        ascentView = container.findView(R.id.tracking_ascent);
        startButton = container.findView(R.id.tracking_start_button);
        pauseButton = container.findView(R.id.tracking_pause_button);
        stopButton = container.findView(R.id.tracking_stop_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(PermissionManager.PermissionType.LOCATION, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // Recording needs the GPS provider itself; with it off, the user only gets
                        // a message and no action is sent.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showMessage(R.string.GPS_ist_deaktiviert);
                        } else {
                            // Read before PLAY is sent, so it tells whether this tap starts a new
                            // recording or resumes a paused one.
                            boolean newRecording = TrackRecorderService.getState().getStatus() == TrackRecorderState.RecorderStatus.STOPPED;
                            sendAction(MediaAction.PLAY);
                            String geometry = getIntent().getStringExtra(RouteGuidanceService.EXTRA_GEOMETRY);
                            // Route guidance starts only with a new recording; resuming after a
                            // pause does not start it again.
                            if (newRecording && geometry != null) {
                                startService(new Intent(TrackingTabActivity.this, RouteGuidanceService.class)
                                        .putExtra(TrackRecorderService.EXTRA_ACTION, MediaAction.PLAY)
                                        .putExtra(RouteGuidanceService.EXTRA_GEOMETRY, geometry));
                            }
                        }
                    }
                });
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction(MediaAction.PAUSE);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRequested = true;
                sendAction(MediaAction.STOP);
            }
        });
    }

    /**
     * Every button acts through this: the service receives the action as an extra of a start
     * intent.
     */
    private void sendAction(MediaAction action) {
        startService(new Intent(this, TrackRecorderService.class).putExtra(TrackRecorderService.EXTRA_ACTION, action));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen listens only while resumed; showState catches up on anything that changed
        // while it was away.
        TrackRecorderService.addListener(this);
        showState();
    }

    @Override
    protected void onPause() {
        TrackRecorderService.removeListener(this);
        super.onPause();
    }

    /** The recorded track, else the track this screen was opened with, else null. */
    public GPXTrack getTrack() {
        GPXTrack track = TrackRecorderService.getState().getTrack();
        if (track != null) {
            return track;
        }
        Parcelable ooi = getIntent().getParcelableExtra("ooi");
        return ooi instanceof GPXTrack ? (GPXTrack) ooi : null;
    }

    private void showState() {
        TrackRecorderState state = TrackRecorderService.getState();
        FormatterFactory formatters = FormatterFactory.forContext(this);
        timeView.setText(formatters.getDurationFormatter().format(DurationFormatter.Format.HH_h_MM_min, state.getRecordingTime() / 60.0));
        distanceView.setText(formatters.getDistanceFormatter().format(state.getDistance()));
        GPXTrack track = state.getTrack();
        // getTrack recomputes the ascent from the recorded points; with no track set, 0 is shown.
        ascentView.setText(formatters.getAltitudeFormatter().format(track != null ? track.getAscent() : 0));

        TrackRecorderState.RecorderStatus status = state.getStatus();
        // STARTED allows pause and stop, PAUSED allows start and stop, and STOPPED allows only
        // start.
        startButton.setEnabled(status != TrackRecorderState.RecorderStatus.STARTED);
        pauseButton.setEnabled(status == TrackRecorderState.RecorderStatus.STARTED);
        stopButton.setEnabled(status != TrackRecorderState.RecorderStatus.STOPPED);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onTrackUpdate(Vector<Location> points, Location last) {
        showState();
    }

    @Override
    public void onStateChanged(TrackRecorderState.RecorderStatus status) {
        showState();
        if (status == TrackRecorderState.RecorderStatus.STOPPED && stopRequested) {
            // Cleared first, so a later STOPPED notification does not open the menu again.
            stopRequested = false;
            GPXTrack track = TrackRecorderService.getState().getTrack();
            // A stop with no recorded points opens no menu.
            if (track != null && !TrackRecorderService.getState().getLocations().isEmpty()) {
                TrackingHelper.openGroupedMenu(this, track);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled choices, other requests and empty results leave the recording unsaved and the
        // screen open.
        if (requestCode != REQUEST_ACTIVITY || resultCode != RESULT_OK || data == null) {
            return;
        }
        GPXTrack track = TrackRecorderService.getState().getTrack();
        MenuTree menuTree = data.getParcelableExtra("menu_tree");
        if (track == null || menuTree == null) {
            return;
        }
        MenuTree selected = menuTree.findFirstChecked();
        // The first checked entry gives the activity id; with none checked, the tree's root tag is
        // used.
        track.setActivityId((selected != null ? selected : menuTree).getTag());
        TrackingHelper.saveRecordedTrack(this, track);
        // Callers read the saved track from the "ooi" extra.
        setResult(RESULT_OK, new Intent().putExtra("ooi", track));
        finish();
    }
}
