package com.evvivo.tools.listener;

/**
 * Told of the device's alignment, orientation and compass accuracy.
 */
public interface OrientationListener {

    /**
     * alignmentMatrix holds 16 floats, 4x4. OrientationManager gives confidence as compass
     * accuracy divided by HIGH.
     */
    void onDeviceAlignmentChanged(float[] alignmentMatrix, float confidence);

    /**
     * In degrees: 0, 90, 180 or 270.
     */
    void onRelativeDeviceOrientationChanged(int relativeOrientation);

    void onAbsoluteDeviceOrientationChanged(int absoluteOrientation);

    void onCompassAccuracyChanged(int accuracy);
}
