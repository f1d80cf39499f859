/*
 * Turns rotation-vector events into a smoothed compass heading plus pitch and roll for heading
 * listeners, and forwards raw accelerometer x and y to tilt listeners. The first heading listener
 * added registers the rotation sensor, and registers the accelerometer only if tilt listeners
 * already exist. Tilt listeners added later get no events until the heading listeners drop to zero
 * and a new one is added. Removing the last heading listener unregisters both sensors. Each
 * rotation event passes through matrix conversion, display remapping, orientation angles and
 * sin/cos smoothing before the heading is rounded into 0 to 359.
 */
package com.zendelix.framework.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Orientation sensor
 */
public class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    private final Sensor rotationSensor;
    private final Sensor accelerometer;
    /**
     * Handed unchanged to registerListener as its rate argument.
     */
    private final int samplingPeriod;
    /**
     * Share kept by the previous smoothed value on each update; 0.8 means each new reading
     * contributes 20 percent.
     */
    private final float smoothingFactor;

    private final float[] rotationMatrix;
    private final float[] remappedMatrix;
    private final float[] rotationVector;
    private final float[] orientationAngles;
    private final float[] accelerometerValues;

    /**
     * NaN until the first rotation event, which makes smoothAngle seed from the raw angle instead
     * of blending.
     */
    private double smoothedSin;
    private double smoothedCos;

    private List<HeadingListener> headingListeners;
    private List<TiltListener> tiltListeners;


    /**
     * Creates a new {@link OrientationSensor} object
     *
     * @param samplingPeriodMillis sensor sampling rate passed to the {@link SensorManager}
     * @param smoothingFactor      smoothing factor for heading (between 0 and 1)
     */
    public OrientationSensor(Context context, int samplingPeriodMillis, float smoothingFactor) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        rotationMatrix = new float[9];
        remappedMatrix = new float[9];

        // Sized for the up to five values a rotation-vector event carries; each event's values are
        // copied in as given.
        rotationVector = new float[5];
        orientationAngles = new float[3];
        accelerometerValues = new float[3];

        headingListeners = new ArrayList<>();
        tiltListeners = new ArrayList<>();

        this.samplingPeriod = samplingPeriodMillis;
        this.smoothingFactor = smoothingFactor;

        this.smoothedSin = Double.NaN;
        this.smoothedCos = Double.NaN;
    }

    /**
     * Creates a new {@link OrientationSensor} for a specific Context.
     */
    public OrientationSensor(Context context) {
        this(context, 1, 0.8f);
    }

    /**
     * Only adds to the list; the accelerometer is registered in addHeadingListener, not here.
     */
    public void addTiltListener(TiltListener tiltListener) {
        if (!tiltListeners.contains(tiltListener)) {
            tiltListeners.add(tiltListener);
        }
    }

    public void removeTiltListener(TiltListener tiltListener) {
        tiltListeners.remove(tiltListener);
    }

    public void addHeadingListener(HeadingListener headingListener) {
        // Checked before adding, so registration happens only on the change from no heading
        // listeners to one.
        if (headingListeners.isEmpty()) {
            sensorManager.registerListener(this, rotationSensor, samplingPeriod);
            if (!tiltListeners.isEmpty()) {
                sensorManager.registerListener(this, accelerometer, samplingPeriod);
            }
        }

        if (!headingListeners.contains(headingListener)) {
            headingListeners.add(headingListener);
        }
    }

    public void removeHeadingListener(HeadingListener headingListener) {
        boolean listenerRemoved = headingListeners.remove(headingListener);
        // Only a removal that empties the list unregisters; removing an unknown listener changes
        // nothing.
        if (listenerRemoved && headingListeners.isEmpty()) {
            sensorManager.unregisterListener(this, rotationSensor);
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        int heading;
        float pitch;
        float roll;

        if (sensorEvent.sensor == accelerometer) {
            System.arraycopy(sensorEvent.values, 0, accelerometerValues, 0, sensorEvent.values.length);
            for (TiltListener tiltListener : tiltListeners) {
                if (tiltListener != null) {
                    // Passes the event's raw x and y values directly rather than the stored copy.
                    tiltListener.onTilt(sensorEvent.values[0], sensorEvent.values[1]);
                }
            }
        } else if (sensorEvent.sensor == rotationSensor) {
            System.arraycopy(sensorEvent.values, 0, rotationVector, 0, sensorEvent.values.length);

            // Convert rotation vector into rotation matrix
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

            // Remap coordinate system according to the current display rotation
            remapForDisplay();

            // Compute the orientation angles from the rotation matrix
            SensorManager.getOrientation(remappedMatrix, orientationAngles);

            // Smooth the azimuth (heading)
            double eastBearingRadians = smoothAngle(orientationAngles[0]);

            // Convert values from radians to degrees
            float eastBearing = (float) Math.toDegrees(eastBearingRadians);
            pitch = (float) Math.toDegrees(orientationAngles[1]);
            roll = (float) Math.toDegrees(orientationAngles[2]);

            // Adding 360 before the modulo maps negative bearings into range: -90 becomes 270,
            // while 180 gives 540 % 360 = 180.
            heading = (Math.round(eastBearing) + 360) % 360;

            for (HeadingListener headingListener : headingListeners) {
                if (headingListener != null) {
                    // Accuracy is taken from each event; onAccuracyChanged does nothing.
                    headingListener.onHeading(heading, pitch, roll, sensorEvent.accuracy);
                }
            }
        }
    }

    /**
     * Smooths the angle by low-pass filtering its sine and cosine values
     */
    private double smoothAngle(double newAngle) {
        // Blending sine and cosine instead of the angle avoids the jump at ±π: averaging 179° and
        // -179° directly gives 0°, while their vectors give about 180°. With factor 0.8, each
        // update keeps 80 percent of the old vector and adds 20 percent of the new one, and atan2
        // turns the result back into an angle in [-π, π].
        double result;
        if (!Double.isNaN(smoothedSin) && !Double.isNaN(smoothedCos)) {
            smoothedSin = smoothingFactor * smoothedSin + (1.0f - smoothingFactor) * Math.sin(newAngle);
            smoothedCos = smoothingFactor * smoothedCos + (1.0f - smoothingFactor) * Math.cos(newAngle);
            result = Math.atan2(smoothedSin, smoothedCos);
        } else {
            smoothedSin = Math.sin(newAngle);
            smoothedCos = Math.cos(newAngle);
            result = newAngle;
        }
        return result;
    }


    /**
     * Remaps the rotation coordinate system accordingly to the current device orientation.
     */
    private void remapForDisplay() {
        // Each case names which device axes act as the screen's x and y for the current rotation,
        // so heading and angles follow the screen rather than the device's natural orientation.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                break;
        }
    }

    public interface HeadingListener {
        void onHeading(int heading, float pitch, float roll, int accuracy);
    }

    public interface TiltListener {
        void onTilt(float tiltX, float tiltY);
    }
}
