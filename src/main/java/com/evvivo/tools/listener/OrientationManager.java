/*
 * Keeps the latest accelerometer and magnetic-field readings and, on every sensor event, rebuilds
 * the rotation matrix from both and sends it to the listeners with a confidence taken from the
 * compass accuracy. Accelerometer events also update the orientation in quarter turns, and the
 * magnetic sensor's accuracy changes are stored and forwarded. Calls go constructor, initialize,
 * then resume and pause, and destroy last.
 */
package com.evvivo.tools.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the accelerometer and the magnetic-field sensor and tells the registered {@link OrientationListener}s the
 * device's alignment, its orientation in steps of 90 degrees and the compass accuracy.
 */
public class OrientationManager implements OrientationRegisterListener, SensorEventListener {

    /**
     * A copy-on-write list lets a listener register or unregister from inside a callback without
     * disturbing the loop in progress.
     */
    private final List<OrientationListener> listeners = new CopyOnWriteArrayList<OrientationListener>();
    private final SensorManager sensorManager;
    private final int rate;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Set by initialize, which must come before resume registers for them.
     */
    private Sensor accelerometer;
    private Sensor magneticField;
    private int orientation = 0;
    /**
     * Starts at high, so confidence reads 1 until the magnetic sensor reports an accuracy.
     */
    private int compassAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    public OrientationManager(final Context context, final int rate) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.rate = rate;
    }

    public void initialize(final Context context) {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void resume(final Context context) {
        sensorManager.registerListener(this, accelerometer, rate);
        sensorManager.registerListener(this, magneticField, rate);
    }

    public void pause(final Context context) {
        sensorManager.unregisterListener(this);
    }

    public void destroy(final Context context) {
        pause(context);
        listeners.clear();
    }

    /**
     * @return the device's orientation in degrees, 0, 90, 180 or 270
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void registerListener(final OrientationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(final OrientationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied out, since the framework may reuse the event and its values array after this
            // call.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            updateOrientation();
        } else {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // A fresh matrix each event, so an array a listener kept is not overwritten later.
        final float[] alignmentMatrix = new float[16];
        if (SensorManager.getRotationMatrix(alignmentMatrix, null, gravity, geomagnetic)) {
            for (final OrientationListener listener : listeners) {
                // Accuracy over high: medium gives 2/3, low 1/3, unreliable 0.
                listener.onDeviceAlignmentChanged(alignmentMatrix, compassAccuracy / (float) SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            compassAccuracy = accuracy;
            for (final OrientationListener listener : listeners) {
                listener.onCompassAccuracyChanged(accuracy);
            }
        }
    }

    /**
     * Turns gravity into the orientation in steps of 90 degrees; a device lying flat keeps the one it had.
     */
    private void updateOrientation() {
        final float x = gravity[0];
        final float y = gravity[1];
        // Flat when the sideways part of gravity is under half the vertical part, e.g. (0, 1,
        // 9.8): 4 < 96.04, so the last orientation stays.
        if ((x * x + y * y) * 4 < gravity[2] * gravity[2]) {
            return;
        }
        // Angle of gravity in the screen plane, from 0 to 359: upright (0, 9.8, 0) gives 360 % 360
        // = 0, and (-9.8, 0, 0) gives 450 % 360 = 90.
        final int degrees = (450 - (int) Math.round(Math.toDegrees(Math.atan2(y, -x)))) % 360;
        // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 316 gives 361 / 90 = 4,
        // then % 4 = 0.
        final int newOrientation = (degrees + 45) / 90 % 4 * 90;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            for (final OrientationListener listener : listeners) {
                listener.onRelativeDeviceOrientationChanged(orientation);
            }
        }
    }
}
