/*
 * Platform service that exposes device orientation. Construction initialises an OrientationManager
 * at game sensor rate and creates a native peer; start and stop resume or pause the manager and
 * attach or detach the supplied listener, and destroy releases both. The lifecycle hooks onPause
 * and onResume do nothing, so only start and stop change sensor delivery. Location fixes and the
 * architect view binding go straight to native code.
 */
package com.evvivo.architect;

import android.app.Activity;
import android.hardware.SensorManager;

import com.evvivo.architect.jni.NativeHandle;
import com.evvivo.tools.listener.OrientationListener;
import com.evvivo.tools.listener.OrientationManager;
import com.evvivo.tools.services.PlatformService;

class SensorService implements NativeHandle, PlatformService {

    private static final int DEFAULT_ORIENTATION_RATE = SensorManager.SENSOR_DELAY_GAME;
    private final Activity activity;
    private final OrientationListener orientationListener;
    private final OrientationManager orientationManager;
    private long nativePtr;
    /**
     * Changed only by start and stop; isStarted reads it, so ServiceManager skips starting a
     * service that is already started.
     */
    private State state = State.STOPPED;

    public SensorService(final Activity activity, final OrientationListener orientationListener) {
        this.activity = activity;
        orientationManager = new OrientationManager(activity, DEFAULT_ORIENTATION_RATE);
        orientationManager.initialize(activity);
        this.orientationListener = orientationListener;

        createNative();
    }


    @Override
    public boolean start() {
        state = State.STARTED;
        orientationManager.resume(activity);
        orientationManager.registerListener(orientationListener);
        return true;
    }

    @Override
    public void stop() {
        state = State.STOPPED;
        orientationManager.pause(activity);
        orientationManager.unregisterListener(orientationListener);
    }

    @Override
    public void destroy() {
        orientationManager.destroy(activity);
        destroyNative();
    }

    @Override
    public boolean isStarted() {
        return state.equals(State.STARTED);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public int getOrientation() {
        return orientationManager.getOrientation();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    private native void setNativeArchitectView(long architectView);

    native void setLocation(double latitude, double longitude, double altitude, String provider, float accuracy, long timeStamp);

    /**
     * Variant for fixes without an altitude; the other fields match setLocation.
     */
    native void setLocationAltitudeUnknown(double latitude, double longitude, String provider, float accuracy, long timeStamp);

    @Override
    public boolean invoke(Object args) {
        return true;
    }

    @Override
    public String getName() {
        // Key under which ServiceManager registers and looks up this service.
        return "sensors_proxy";
    }


    public void connectNative(long architectView) {
        setNativeArchitectView(architectView);
    }


    @Override
    public long getNativePointer() {
        return nativePtr;
    }
}
