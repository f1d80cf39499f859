/*
 * Feeds synthetic rotation-vector events into CompassActivity and SlopeAngleActivity and checks
 * the displayed heading, the rose rotation and the slope angle. rotate builds a unit quaternion
 * for a turn about one device axis and sends it to the listeners. The rotation sensor is therefore
 * added before an activity is set up, except in the test that checks the missing-sensor case.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import de.mirorix.alpregio.Villach.R;

@RunWith(RobolectricTestRunner.class)
public class OrientationToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    /** A rotation of the device by the angle about one of its axes (0 = x, 2 = z). */
    private void rotate(int axis, double degrees) {
        // For angle θ about axis a, component a is sin(θ/2), index 3 is cos(θ/2) and the rest stay
        // zero; for -135° about z this gives about (0, 0, -0.924, 0.383).
        double half = Math.toRadians(degrees) / 2;
        float[] values = new float[4];
        values[axis] = (float) Math.sin(half);
        values[3] = (float) Math.cos(half);
        SensorEvent event = SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), values).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    @Test
    public void compassShowsHeadingWithDirectionAndTurnsTheRose() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class,
                new Intent(context, CompassActivity.class)).setup().get();

        // A turn of -135° about z shows a heading of 135° with its direction, and the rose turns
        // by the same -135° within half a degree.
        rotate(2, -135);

        assertEquals("135° SO", ((TextView) activity.findViewById(R.id.compass_heading)).getText().toString());
        assertEquals(-135f, activity.findViewById(R.id.compass_rose).getRotation(), 0.5f);
        assertEquals("Kompass", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void compassWithoutRotationSensorShowsNoHeading() {
        // No rotation sensor is added here, so the heading shows a dash.
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertEquals("–", ((TextView) activity.findViewById(R.id.compass_heading)).getText().toString());
    }

    @Test
    public void slopeAngleIsTheTiltOfTheDevicePlane() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        SlopeAngleActivity activity = Robolectric.buildActivity(SlopeAngleActivity.class,
                new Intent(context, SlopeAngleActivity.class)).setup().get();
        TextView angle = (TextView) activity.findViewById(R.id.slope_angle);

        // A 30° turn about x tilts the device plane by 30°.
        rotate(0, 30);
        assertEquals("30°", angle.getText().toString());
        // turning the lying device about the vertical axis does not change the slope
        rotate(2, 70);
        assertEquals("0°", angle.getText().toString());
    }
}
