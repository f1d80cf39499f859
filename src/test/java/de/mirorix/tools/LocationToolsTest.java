/*
 * Tests three location tools under Robolectric: the altimeter, the emergency call and the
 * shortcomings report. Fine location permission is granted in setUp for each test. Fixes are built
 * at one fixed position with a chosen altitude and are delivered by move. move advances the main
 * looper clock before each fix. The assertions compare view texts with the app's own formatters
 * and check the dial and mail intents that the tools start.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.FormatterFactory;

@RunWith(RobolectricTestRunner.class)
public class LocationToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;

    @Before
    public void setUp() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Kept for the shadow calls that inject simulated fixes and a last known location.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every fix has the same latitude and longitude, only the altitude differs, and its time is
     * the current wall clock.
     */
    private Location location(double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.6103);
        location.setLongitude(13.8558);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void move(Location location) {
        // updates are requested at most once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Stamped after the clock has advanced, so each fix carries a later elapsed realtime than
        // the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void altimeterShowsTheHeightAndTheReachedCollectorGoal() {
        AltimeterActivity activity = Robolectric.buildActivity(AltimeterActivity.class,
                new Intent(context, AltimeterActivity.class)).setup().get();
        // Before any fix the highest reached height is 0 of the 2000 m goal.
        assertEquals("Höchste erreichte Höhe: 0 m von 2000 m", text(activity, R.id.altimeter_collector));

        move(location(1234));
        assertEquals(FormatterFactory.forContext(context).getAltitudeFormatter().format(1234.0), text(activity, R.id.altimeter_altitude));
        assertEquals("Höchste erreichte Höhe: 1234 m von 2000 m", text(activity, R.id.altimeter_collector));

        // The 2010 m fix passes the 2000 m goal, and the lower 1900 m fix that follows still
        // leaves the goal message shown, so a reached goal is kept.
        move(location(2010));
        move(location(1900));
        assertEquals("Ziel erreicht: Höhensammler", text(activity, R.id.altimeter_collector));
    }

    @Test
    public void emergencyCallShowsThePositionAndDials112() {
        // Set before setup because this test simulates no fix and the position must already be
        // known.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(503));
        EmergencyCallActivity activity = Robolectric.buildActivity(EmergencyCallActivity.class,
                new Intent(context, EmergencyCallActivity.class)).setup().get();

        // startsWith allows more text after the formatted position.
        assertTrue(text(activity, R.id.emergency_position)
                .startsWith(FormatterFactory.forContext(context).getLocationFormatter().formatLocation(location(503))));

        activity.findViewById(R.id.emergency_call_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with 112 filled in and does not place the call.
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void shortcomingsReportMailsDescriptionPositionAndDeviceInfo() {
        Intent start = new Intent(context, ShortcomingsDetectiveActivity.class).putExtra("headerText", "Mängelmelder");
        ShortcomingsDetectiveActivity activity = Robolectric.buildActivity(ShortcomingsDetectiveActivity.class, start).setup().get();
        // A fix arrives before sending, so the report body can carry the position.
        move(location(700));
        ((EditText) activity.findViewById(R.id.shortcomings_description)).setText("Wegweiser umgefallen");

        activity.findViewById(R.id.shortcomings_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@villach.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Mängelmelder", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("Wegweiser umgefallen"));
        // The body holds the fix's position as latitude, longitude with four decimals.
        assertTrue(body.contains("46.6103, 13.8558"));
        assertTrue(body.contains("Gerät"));
    }
}
