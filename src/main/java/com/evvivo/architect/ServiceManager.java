/*
 * Keeps a name-keyed registry of platform services, the sensor service plus one named platform
 * service, and drives their lifecycle, reporting start results to a native peer. Orientation
 * arrives on two paths: the sensor listener forwards alignment matrices to native code and compass
 * accuracy to registered listeners, while an OrientationEventListener polls the sensor service's
 * orientation and passes changes to the platform service and an external listener. resume and
 * pause switch that polling and resume or pause started services; destroy tears down all services
 * and the native peer. connectNative binds both this manager and the sensor service to an
 * architect view.
 */
package com.evvivo.architect;

import android.app.Activity;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.evvivo.architect.ArchitectView.SensorAccuracyChangeListener;
import com.evvivo.architect.jni.NativeHandle;
import com.evvivo.tools.listener.OrientationListener;
import com.evvivo.tools.services.NamedPlatformService;
import com.evvivo.tools.services.PlatformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServiceManager implements NativeHandle {

    private static final String TAG = ServiceManager.class.getSimpleName();
    private final ArchitectView architectView;
    private final Map<String, PlatformService> platformServices;
    private final Activity activity;
    private final List<SensorAccuracyChangeListener> accuracyListeners;
    private final NamedPlatformService platformService;
    private final SensorService sensorService;
    /**
     * Receives callbacks from the SensorService's OrientationManager; relative orientation changes
     * are ignored.
     */
    private final OrientationListener sensorOrientationListener = new OrientationListener() {
        @Override
        public void onDeviceAlignmentChanged(float[] alignmentMatrix, float confidence) {
            setOrientationMatrix(alignmentMatrix);
        }

        @Override
        public void onRelativeDeviceOrientationChanged(int relativeOrientation) {
        }

        @Override
        public void onAbsoluteDeviceOrientationChanged(final int absoluteOrientation) {
            if (platformService != null) {
                platformService.onOrientationChanged(absoluteOrientation);
            }
            // Called without a null check, so setExternalOrientationListener must be used before
            // orientation events arrive, which starts once resume enables polling.
            externalOrientationListener.onOrientationChanged(absoluteOrientation);
        }

        @Override
        public void onCompassAccuracyChanged(int accuracy) {
            // Iterates the live list, so listeners must not be added or removed from inside this
            // callback.
            for (final SensorAccuracyChangeListener listener : accuracyListeners) {
                listener.onCompassAccuracyChanged(accuracy);

            }
        }
    };
    private OrientationEventListener orientationEventListener;
    /**
     * With hasOrientation, remembers the last forwarded orientation; hasOrientation makes the very
     * first reading go out even when it equals the initial 0.
     */
    private int lastOrientation = 0;
    private boolean hasOrientation = false;
    private long nativePtr;
    private OrientationEventListener externalOrientationListener;

    public ServiceManager(final Activity activity, final NamedPlatformService namedPlatformService, final ArchitectView architectView) {

        this.architectView = architectView;
        this.platformServices = new HashMap<String, PlatformService>();
        this.activity = activity;
        accuracyListeners = new ArrayList<SensorAccuracyChangeListener>();


        sensorService = new SensorService(this.activity, sensorOrientationListener);
        // Services are keyed by getName, so a platform service reporting "sensors_proxy" would
        // replace the sensor service in the map.
        platformServices.put(this.sensorService.getName(), this.sensorService);
        this.platformService = namedPlatformService;
        this.platformServices.put(platformService.getName(), platformService);

        createNative();

        // The raw angle passed in is ignored; each event only triggers a read of the sensor
        // service's orientation, which is forwarded when it differs from the last one.
        orientationEventListener = new OrientationEventListener(this.activity, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int orientation) {
                int relativeOrientation = sensorService.getOrientation();
                if (!hasOrientation || relativeOrientation != lastOrientation) {
                    lastOrientation = relativeOrientation;
                    hasOrientation = true;
                    sensorOrientationListener.onAbsoluteDeviceOrientationChanged(lastOrientation);
                }
            }
        };


    }

    public SensorService getSensorService() {
        return sensorService;
    }

    public NamedPlatformService getPlatformService() {
        return platformService;
    }

    /**
     * Returns false for an unknown name, otherwise whatever the service's invoke returns.
     */
    public boolean invokeService(String serviceName, Object args) {
        final PlatformService service = platformServices.get(serviceName);
        if (service != null) {
            return service.invoke(args);
        } else {
            return false;
        }
    }

    public void resume() {
        orientationEventListener.enable();
        // Only started services receive the lifecycle call; stopped ones stay untouched.
        for (final PlatformService s : platformServices.values()) {
            if (s.isStarted()) {
                s.onResume();
            }
        }
    }

    public void pause() {
        orientationEventListener.disable();
        for (final PlatformService s : platformServices.values()) {
            if (s.isStarted()) {
                s.onPause();
            }
        }
    }

    public void destroy() {
        // Every registered service is destroyed, started or not, before the native peer goes away.
        for (final PlatformService s : platformServices.values()) {
            s.destroy();
        }
        destroyNative();
    }

    /**
     * Always returns true; a missing or already started service is a silent no-op, and only an
     * actual start attempt tells native code of success or failure.
     */
    public boolean startService(String serviceName) {
        final PlatformService service = platformServices.get(serviceName);

        if (service != null) {
            if (!service.isStarted()) {
                if (service.start()) {
                    this.platformServiceStarted(serviceName);
                } else {
                    this.platformServiceFailed(serviceName, "could not start service");
                }
            }
        }

        return true;
    }

    public void stopService(String serviceName) {
        final PlatformService service = platformServices.get(serviceName);

        // Stopping is skipped while the activity is finishing or absent, leaving the services to
        // destroy.
        if (this.activity != null && !this.activity.isFinishing()) {
            if (service != null) {
                if (service.isStarted()) {
                    service.stop();
                }
            }
        }
    }

    public void addAccuracyListener(final SensorAccuracyChangeListener accuracyListener) {
        // Duplicates are allowed and each copy receives the callback; removeAccuracyListener drops
        // one occurrence.
        accuracyListeners.add(accuracyListener);
    }

    public void removeAccuracyListener(final SensorAccuracyChangeListener accuracyListener) {
        accuracyListeners.remove(accuracyListener);
    }


    public void handleServiceEvent(String eventName) {


    }

    private native void platformServiceStarted(String serviceName);

    private native void platformServiceFailed(String serviceName, String error);


    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    private native void setNativeArchitectView(long architectView);

    private native void setOrientationMatrix(float[] matrix);


    /**
     * Binds both this manager's native peer and the sensor service's to the same architect view
     * pointer.
     */
    public void connectNative(long nativePtr) {
        setNativeArchitectView(nativePtr);
        sensorService.connectNative(nativePtr);
    }

    public void setExternalOrientationListener(OrientationEventListener externalOrientationListener) {
        this.externalOrientationListener = externalOrientationListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNativePointer() {
        return nativePtr;
    }
}
