/*
 * Static helpers that open the tracking screen, the details screen or the grouped activity menu,
 * and that prepare a recorded GPX track before it goes into the MYTRACKS basket. showTourGeometry
 * and openGroupedMenu load data on a BackgroundTask and start the next activity only from the
 * success callback. saveRecordedTrack branches on the track's icon name: with none it starts
 * TrackRecorderService and then runs uploadRecordedTrack, otherwise it baskets and syncs the track
 * directly. uploadRecordedTrack fills in images, elevation, activity, time, GeoJSON and an HTML
 * description in a fixed order, because later steps read fields set by earlier ones. The class
 * keeps no state of its own.
 */
package de.mirorix.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.zendelix.util.Units;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.api.TrackSyncHelper;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.framework.PropertyListener;
import de.mirorix.elevation.ElevationService;
import de.mirorix.maps.OoiLayerInfo;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Images;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.sync.TourJsonBuilder;

public class TrackingHelper {

    /**
     * Starts TrackingTabActivity with request code 435, so the caller's onActivityResult must
     * match on that code to receive the result.
     */
    public static void startTrackingForResult(Activity callingActivity) {
        Intent trackingIntent = new Intent(callingActivity, TrackingTabActivity.class);
        callingActivity.startActivityForResult(trackingIntent, 435);
    }

    /**
     * An item with an empty icon name opens the details screen and expects no result. Otherwise
     * the tracking tab gets the title as its header and the item under "ooi", and reports back
     * under request code 433.
     */
    public static void startTrackingOrDetails(Activity callingActivity, TourOrPoi tourOrPoi) {
        if (StringUtils.isEmpty(tourOrPoi.getIconName())) {
            DetailsTabActivity.open(callingActivity, tourOrPoi);
        } else {
            Intent trackingIntent = new Intent(callingActivity, TrackingTabActivity.class);
            NavigationExtras.setHeaderText(trackingIntent, tourOrPoi.getTitle());
            trackingIntent.putExtra("ooi", tourOrPoi);
            callingActivity.startActivityForResult(trackingIntent, 433);
        }
    }

    /**
     * Both coordinates must be non-zero, so a point lying exactly on the equator or the prime
     * meridian counts as not trackable: latitude 46.6 with longitude 0 gives false. The item must
     * also be a tour, and the build flavor must include a track recorder.
     */
    public static boolean isTrackable(DetailedTourOrPoi tourOrPoi) {
        return tourOrPoi.getLatitude() != 0 && tourOrPoi.getLongitude() != 0 && tourOrPoi.isTour() && FlavorConfig.hasTrackRecorder();
    }

    /**
     * Reads the encoded geometry off the UI thread. On success it opens the tracking tab with that
     * geometry as "geometryTemplate" plus an OoiLayerInfo built from the same tour. It uses
     * startActivity, so no result comes back; on error the user sees a toast instead.
     */
    public static void showTourGeometry(final Activity callingActivity, final DetailedTourOrPoi detailedTour) {
        BackgroundTask<DetailedTourOrPoi, Void, String> geometryTask = new BackgroundTask<DetailedTourOrPoi, Void, String>() {

            @Override
            protected String doInBackground(DetailedTourOrPoi... objects) {
                return getGeometry(objects);
            }

            // Only the first argument is read; execute below passes exactly one tour.
            protected String getGeometry(DetailedTourOrPoi... params) {
                DetailedTourOrPoi tourOrPoi = params[0];
                return tourOrPoi.getEncodedGeometry();
            }
        };

        // The callback is bound to callingActivity, and both branches use it to start an activity
        // or show a toast.
        geometryTask.setCallback(callingActivity, new IntentCallback<String>() {
            @Override
            public void onSuccess(String tourGeometry) {
                Intent trackingIntent = new Intent(callingActivity, TrackingTabActivity.class);
                trackingIntent.putExtra("geometryTemplate", tourGeometry);
                trackingIntent.putExtra("ooi_layer_info", new OoiLayerInfo(detailedTour));
                callingActivity.startActivity(trackingIntent);
            }

            @Override
            public void onError() {
                ToastUtils.showToast(callingActivity, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
            }
        }).execute(detailedTour);
    }

    /**
     * This branch choice decides how much of the track gets filled in: only the empty-icon path
     * goes through uploadRecordedTrack.
     */
    public static void saveRecordedTrack(Context context, GPXTrack recordedTour) {
        if (StringUtils.isEmpty(recordedTour.getIconName())) {
            TrackRecorderState state = new TrackRecorderState();
            state.setTrack(recordedTour);
            // The recorder is started with a fresh state that holds the track, before the track is
            // enriched and basketed.
            TrackRecorderService.start(recordedTour, state);
            uploadRecordedTrack(context, recordedTour);
        } else {
            // This path skips uploadRecordedTrack, so workflow state, images, elevation, activity,
            // GeoJSON and description are not set here before the track is stored and synced.
            ApiFactory.getLoader(context).addToBasket(recordedTour, BasketType.MYTRACKS);
            TrackSyncHelper.syncTrack(recordedTour);
        }
    }

    /**
     * Mutates recordedTrack in place and then adds it to the MYTRACKS basket. Each step below
     * depends on fields set by the steps before it.
     */
    public static void uploadRecordedTrack(Context context, GPXTrack recordedTrack) {
        recordedTrack.setWorkflowState("new");

        // A null image list leaves the track's current images untouched; a non-null but empty list
        // replaces them with an empty Images.
        if (recordedTrack.getGpxImages() != null) {
            Images imagesList = new Images();
            for (GPXImage image : recordedTrack.getGpxImages()) {
                imagesList.add(new Images.Image(image));
            }
            recordedTrack.setImages(imagesList);
        }

        // The elevation profile is set only when ElevationService reports data for this track;
        // otherwise the existing profile is kept.
        if (ElevationService.hasElevationData(context, recordedTrack)) {
            ElevationProfile elevationProfile = new ElevationProfile(ElevationService.loadElevationData(recordedTrack));
            recordedTrack.setElevationProfile(elevationProfile);
        }

        // The activity is looked up by id when the track has one, and by icon name otherwise. The
        // result's code and icon name then overwrite both track fields, so the two always agree
        // after this step.
        TourActivityTree activities = new PlatformDataLoader(context).loadPrunedActivityTree();
        TourActivity activity = null;
        if (recordedTrack.getActivityId() != null) {
            activity = activities.findActivityOrDefault(recordedTrack.getActivityId());
        } else {
            activity = activities.findActivityOrDefaultByIconName(recordedTrack.getIconName());
        }

        recordedTrack.setActivityId(activity.getCode());
        recordedTrack.setIconName(activity.getIconName());
        // The recording time is divided by 60 and rounded: 5430 gives 90.5, which rounds to 91.
        // buildTrackDescription reads this value through getTime, so it must be set before the
        // description is built.
        recordedTrack.setTime(Math.round(recordedTrack.getRecordingTime() / 60f)); // NO movementtime, but recordingtime !

        // The GeoJSON takes the resolved activity, so it has to be built after the lookup above.
        recordedTrack.setGeoJson(TourJsonBuilder.buildTrackJson(context, activity, recordedTrack));

        // The description is built last so that it sees the time, activity and elevation fields
        // set above.
        recordedTrack.setLongText(buildTrackDescription(context, recordedTrack));
        ApiFactory.getLoader(context).addToBasket(recordedTrack, BasketType.MYTRACKS);
    }

    /**
     * Builds an HTML string of paragraphs. The title paragraph is always present, and each later
     * section appears only when its values are positive or non-zero, so a track with no data
     * yields just the title.
     */
    private static String buildTrackDescription(Context context, GPXTrack recordedTrack) {
        FormatterFactory factory = FormatterFactory.forContext(context);
        StringBuilder longText = new StringBuilder();

        longText.append("<p><strong>").append(context.getString(R.string.Aufgezeichnete_Tour)).append("</strong></p> ");
        // The start date and time are shown only for a positive timestamp; 0 or less leaves this
        // paragraph out.
        if (recordedTrack.getStartTimeMillis() > 0) {
            longText.append("<p>").append(DateUtils.formatDateTime(context, recordedTrack.getStartTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE)).append("</p> ");
        }

        // distance and time
        boolean showDistance = recordedTrack.getLength() > 0;
        // The total time is the rounded value set in uploadRecordedTrack, whereas the movement
        // time below is first converted with Units.toMinutes.
        boolean showTime = recordedTrack.getTime() > 0;
        if (showDistance || showTime) {
            longText.append("<p>");
            if (showDistance) {
                longText.append(context.getString(R.string.Strecke)).append(": ").append(FormatterFactory.forContext(context).getDistanceFormatter().format(recordedTrack.getLength())).append("<br>");
            }
            if (showTime) {
                longText.append(context.getString(R.string.Zeit_insgesamt)).append(": ").append(factory.getDurationFormatter().format(DurationFormatter.Style.HH_HOURS_MM_MINUTES, Math.round(recordedTrack.getTime())));
                // The movement-time line is nested inside the total-time block, so it never
                // appears when the total time is 0.
                if (recordedTrack.getMovementTime() > 0) {
                    longText.append("<br>").append(context.getString(R.string.Zeit_in_Bewegung)).append(": ").append(factory.getDurationFormatter().format(DurationFormatter.Style.HH_HOURS_MM_MINUTES, Math.round(Units.getInstance().toMinutes(recordedTrack.getMovementTime()))));
                }
            }
            longText.append("</p> ");
        }

        // speed
        boolean showAverageSpeed = recordedTrack.getTotalAverageSpeed() > 0;
        boolean showTopSpeed = recordedTrack.getMaxSpeed() > 0;
        if (showAverageSpeed || showTopSpeed) {
            longText.append("<p>");
            // The moving average speed is shown only together with the overall average; if only
            // the top speed is positive, the paragraph holds just that line.
            if (showAverageSpeed) {
                longText.append(context.getString(R.string.Gesamtgeschwindigkeit)).append(": ").append(factory.getAreaFormatter().format(recordedTrack.getTotalAverageSpeed()));
                if (recordedTrack.getAverageSpeed() > 0) {
                    longText.append("<br>").append(context.getString(R.string.Geschwindigkeit_in_Bewegung)).append(": ").append(factory.getAreaFormatter().format(recordedTrack.getAverageSpeed()));
                }
                longText.append("<br>");
            }
            if (showTopSpeed) {
                longText.append(context.getString(R.string.Geschwindigkeit_max_)).append(": ").append(factory.getAreaFormatter().format(recordedTrack.getMaxSpeed()));
            }
            longText.append("</p> ");
        }

        // ascent, descent, min and max altitude
        if (recordedTrack.getAscent() != 0 || recordedTrack.getDescent() != 0 || recordedTrack.getMinAltitude() != 0 || recordedTrack.getMaxAltitude() != 0) {
            // If any one of the four altitude values is non-zero, all four are printed. Ascent 350
            // with the rest at 0 still lists descent, lowest and highest point as zero.
            longText.append("<p>").append(context.getString(R.string.Aufstieg)).append(": ").append(factory.getAltitudeFormatter().format(recordedTrack.getAscent())).append("<br>").append(context.getString(R.string.Abstieg)).append(": ").append(factory.getAltitudeFormatter().format(recordedTrack.getDescent())).append("<br>")
                    .append(context.getString(R.string.Niedrigster_Punkt)).append(": ").append(factory.getAltitudeFormatter().format(recordedTrack.getMinAltitude())).append("<br>").append(context.getString(R.string.Hoechster_Punkt)).append(": ").append(factory.getAltitudeFormatter().format(recordedTrack.getMaxAltitude())).append(
                    "</p>");

        }

        // The result is never null; at minimum it holds the title paragraph.
        return longText.toString();
    }

    /**
     * Loads the pruned activity tree and builds a menu tree from it in the background, showing a
     * progress indicator meanwhile. On success it opens GroupedMenuActivity in single-selection
     * mode with the tree and the ooi, and the result comes back under
     * TrackingTabActivity.REQUEST_ACTIVITY.
     */
    public static void openGroupedMenu(final BaseActivity activity, final Ooi ooi) {
        BackgroundTask<Void, Void, MenuTree> menuTreeTask = new BackgroundTask<Void, Void, MenuTree>() {

            protected MenuTree buildMenuTree(Void... voids) {

                TourActivityTree tree = new PlatformDataLoader(activity).loadPrunedActivityTree();

                return tree.buildMenuTree();
            }

            @Override
            protected MenuTree doInBackground(Void... objects) {
                return buildMenuTree(objects);
            }
        };
        menuTreeTask.setListener(new PropertyListener<MenuTree>() {

            @Override
            public void onLoadStarted() {
                activity.showProgress(R.string._Wird_geladen_____);
            }

            @Override
            public void onLoadFinished() {
                activity.hideProgress();
            }

            @Override
            public void onLoadFailed() {
                // The error toast uses the application context, and only while the activity is
                // still alive.
                if (activity.isAlive()) {
                    Context context = MyApplication.getAppContext();
                    ToastUtils.showToast(context, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
                }
            }

            @Override
            public void onLoadSucceeded(MenuTree menuTree) {
                Intent menuIntent = new Intent(activity, GroupedMenuActivity.class);
                menuIntent.putExtra("single_selection", true);
                menuIntent.putExtra("menu_tree", menuTree);
                menuIntent.putExtra("ooi", ooi);
                // The ooi is passed through to the menu so that the selection can be tied back to
                // it when the result arrives.
                activity.startActivityForResult(menuIntent, TrackingTabActivity.REQUEST_ACTIVITY);
            }
        });
        menuTreeTask.execute();
    }
}
