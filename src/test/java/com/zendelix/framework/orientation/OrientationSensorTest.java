/*
 * Feeds synthetic rotation-vector and accelerometer events through Robolectric's sensor manager
 * into OrientationSensor and checks what its heading and tilt listeners receive. It also checks
 * that the sensor unregisters once its last heading listener is gone, and that MovingAverage
 * averages only the filled slots of its ring.
 */
package com.zendelix.framework.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

    private SensorManager sensorManager;
    private final List<Integer> headings = new ArrayList<>();
    private final List<float[]> tilts = new ArrayList<>();
    private final OrientationSensor.HeadingListener headingListener = new OrientationSensor.HeadingListener() {
        @Override
        public void onHeading(int heading, float pitch, float roll, int accuracy) {
            headings.add(heading);
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without these, getDefaultSensor would return no sensor to build events for or to
        // register with.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A device lying flat, turned about the vertical axis so that its top points at the heading. */
    private SensorEvent headingEvent(double headingDegrees) {
        // A rotation about the vertical axis as a unit quaternion: half the angle goes into sin
        // for z and cos for w, with x and y zero. The angle is negated so that a larger heading
        // turns the device clockwise seen from above.
        double half = Math.toRadians(-headingDegrees) / 2;
        return SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                new float[]{0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build();
    }

    @Test
    public void headingIsSmoothedOverTheNorthWrapAndTiltFollowsTheAccelerometer() {
        OrientationSensor sensor = new OrientationSensor(RuntimeEnvironment.getApplication(), 20000, 0.5f);
        sensor.addTiltListener(new OrientationSensor.TiltListener() {
            @Override
            public void onTilt(float tilt1, float tilt2) {
                tilts.add(new float[]{tilt1, tilt2});
            }
        });
        sensor.addHeadingListener(headingListener);

        shadowOf(sensorManager).sendSensorEventToListeners(headingEvent(90));
        shadowOf(sensorManager).sendSensorEventToListeners(headingEvent(350));
        shadowOf(sensorManager).sendSensorEventToListeners(headingEvent(10));
        SensorEvent tilt = SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{1.5f, -2f, 9.5f}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(tilt);

        assertEquals(90, (int) headings.get(0));
        // 90 and 350 average to 40 over the short way, not to 220
        assertEquals(40, (int) headings.get(1));
        // The third reading, 10, pulls the smoothed heading below 40 but not all the way to 10.
        assertTrue(headings.get(2) < 40 && headings.get(2) > 10);
        // One accelerometer event gives one tilt callback, and its second value is the y reading
        // of -2, passed on unchanged.
        assertEquals(1, tilts.size());
        assertEquals(-2f, tilts.get(0)[1], 0f);
    }

    @Test
    public void sensorsAreReleasedWithTheLastHeadingListener() {
        OrientationSensor sensor = new OrientationSensor(RuntimeEnvironment.getApplication());
        sensor.addHeadingListener(headingListener);
        // Adding the same listener twice and removing it once still releases the sensor, so a
        // duplicate is not counted twice.
        sensor.addHeadingListener(headingListener);
        assertTrue(shadowOf(sensorManager).hasListener(sensor));

        sensor.removeHeadingListener(headingListener);
        assertFalse(shadowOf(sensorManager).hasListener(sensor));
        // An event sent after release reaches no listener.
        shadowOf(sensorManager).sendSensorEventToListeners(headingEvent(180));
        assertTrue(headings.isEmpty());
    }

    @Test
    public void movingAverageCoversOnlyFilledSlotsAndDropsTheOldest() {
        MovingAverage average = new MovingAverage(3);
        // 4 alone averages to 4; 6 gives (4 + 6) / 2 = 5; NaN takes the third slot but is left
        // out, so the result is 5 again.
        assertEquals(4f, average.addSample(4f), 0f);
        assertEquals(5f, average.addSample(6f), 0f);
        assertEquals(5f, average.addSample(Float.NaN), 0f);
        // the fourth sample takes the slot of the first
        assertEquals(7f, average.addSample(8f), 0f);
        assertFalse(average.isFull());
        // 2 replaces 6, giving (8 + 2) / 2 = 5; then 5 replaces NaN, giving (8 + 2 + 5) / 3 = 5
        // with all three slots filled.
        assertEquals(5f, average.addSample(2f), 0f);
        assertEquals(5f, average.addSample(5f), 0f);
        assertTrue(average.isFull());
    }
}
