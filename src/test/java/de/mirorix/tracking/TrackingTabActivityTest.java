/*
 * Records a track through TrackingTabActivity and TrackRecorderService under Robolectric. The
 * start button launches the service, and three GPS fixes are then simulated two minutes apart. The
 * displayed distance, ascent and time are compared with the app's formatters. Stopping sends a
 * second command to the same service, and the activity then requests a choice from
 * GroupedMenuActivity. Returning the chosen subtree finishes the activity with the saved GPXTrack,
 * which must also appear in the MYTRACKS basket with the recorded length.
 */
package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.zendelix.framework.bundles.MenuTree;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.TourOrPoi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTabActivityTest {

    @Test
    public void recordedLocationsShowTheDistanceAndTheStoppedTrackIsSavedToMyTracks() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and GPS is enabled before setup, so recording can
        // start on the first click.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackingTabActivity activity = Robolectric.buildActivity(TrackingTabActivity.class).setup().get();

        activity.findViewById(R.id.tracking_start_button).performClick();
        // The service is built from the intent that the start click sent, and that intent is
        // delivered as start id 1.
        ServiceController<TrackRecorderService> service = Robolectric.buildService(TrackRecorderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Fixes at 0, 2 and 4 minutes with altitudes of 500, 540 and 520 m: the rise of 40 m
        // counts as ascent and the 20 m drop does not, which gives the 40 asserted below.
        Location[] fixes = {fix(46.6100, 13.8500, 500, 0), fix(46.6140, 13.8520, 540, 120000), fix(46.6180, 13.8560, 520, 240000)};
        for (Location fix : fixes) {
            shadowOf(locationManager).simulateLocation(fix);
            // Three two-minute idles advance the looper clock by six minutes, which matches the 6
            // passed to the duration formatter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        }

        // The expected distance is the sum of both legs from Location.distanceTo, so the same
        // figure is compared on screen and in the basket.
        float meters = fixes[0].distanceTo(fixes[1]) + fixes[1].distanceTo(fixes[2]);
        assertEquals(FormatterFactory.forContext(activity).getDistanceFormatter().format(meters), text(activity, R.id.tracking_distance));
        assertEquals(FormatterFactory.forContext(activity).getAltitudeFormatter().format(40), text(activity, R.id.tracking_ascent));
        assertEquals(FormatterFactory.forContext(activity).getDurationFormatter().format(DurationFormatter.Format.HH_h_MM_min, 6), text(activity, R.id.tracking_time));

        activity.findViewById(R.id.tracking_stop_button).performClick();
        // The stop click's intent goes to the already created service as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult menu = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds, pumping the looper until
        // the activity has asked for a menu result.
        for (int i = 0; i < 100 && menu == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            menu = shadowActivity.getNextStartedActivityForResult();
        }
        assertNotNull(menu);
        assertEquals(GroupedMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        // The chosen entry is the first child of the tree's first child, and its tag must become
        // the track's activity id.
        MenuTree hiking = ((MenuTree) menu.intent.getParcelableExtra("menu_tree")).getChild(0).getChild(0);

        // Returns RESULT_OK with that subtree as the menu result.
        shadowActivity.receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("menu_tree", hiking));

        assertTrue(activity.isFinishing());
        GPXTrack track = shadowActivity.getResultIntent().getParcelableExtra("ooi");
        assertEquals(hiking.getTag(), track.getActivityId());
        List<TourOrPoi> myTracks = ApiFactory.getLoader(app).getBasketItems(BasketType.MYTRACKS.getId());
        assertEquals(1, myTracks.size());
        assertEquals(track.getId(), myTracks.get(0).getId());
        // The stored length matches the summed distance within 0.5.
        assertEquals(meters, myTracks.get(0).getLength(), 0.5);
    }

    private static Location fix(double latitude, double longitude, double altitude, long millis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        // Wall time and elapsed realtime both advance from their bases by the same millis.
        location.setTime(1700000000000L + millis);
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(millis));
        return location;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
