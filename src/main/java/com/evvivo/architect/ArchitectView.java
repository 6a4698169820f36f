package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import com.evvivo.architect.jni.NativeHandle;
import com.evvivo.architect.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The augmented-reality view that an app puts into its {@link Activity}: the camera's preview with the core's 3D
 * scene rendered over it. The Activity hands on its lifecycle: {@link #onCreate(StartupConfiguration)},
 * {@link #onResume()}, {@link #onPause()} and {@link #onDestroy()}.
 */
public class ArchitectView extends FrameLayout implements NativeHandle {

	static {
		// This loads the library once, when the class loads, before any native method below can be
		// called.
		System.loadLibrary("architect");
	}

	/**
	 * How the camera focuses: once on request, or continuously.
	 */
	public enum CameraFocusMode {
		ONCE, CONTINUOUS
	}

	/**
	 * Gets the screen captured by {@link ArchitectView#captureScreen(CaptureScreenCallback)}.
	 */
	public interface CaptureScreenCallback {
		void onScreenCaptured(Bitmap screenCapture);
	}

	/**
	 * Told when the accuracy of the compass changes, as one of the SensorManager.SENSOR_STATUS_* values.
	 */
	public interface SensorAccuracyChangeListener {
		void onCompassAccuracyChanged(int accuracy);
	}

	/**
	 * Holds only the plugins that the core accepted.
	 */
	private final List<Plugin> registeredPlugins = new ArrayList<Plugin>();
	/**
	 * Set by createNative. Every connected part gets it, and the tests expect it to be zero after
	 * onDestroy.
	 */
	private long nativePtr;
	/**
	 * A bit mask of StartupConfiguration.Features, tested with & in onResume.
	 */
	private int features;
	private StartupConfiguration.CameraPosition currentCamera;
	private Gameplay3dView renderView;
	private CameraPreview cameraPreview;
	private ServiceManager serviceManager;
	private PlatformCamera platformCamera;
	private PluginManager pluginManager;

	/**
	 * @param activity the Activity that shows this view
	 */
	public ArchitectView(final Activity activity) {
		super(activity);
	}

	/**
	 * Builds the view's parts and connects each to the core.
	 *
	 * @param config the key, features, origin and first camera position
	 */
	public void onCreate(final StartupConfiguration config) {
		// The cast holds because the only constructor takes an Activity.
		final Activity activity = (Activity) getContext();
		// createNative must run first, because configureCore and every connectNative below use
		// nativePtr.
		createNative();
		configureCore(config.getKey(), config.getFeatures(), config.getOrigin());
		features = config.getFeatures();
		currentCamera = config.getCameraMode();

		// The render view is built before the preview, which takes it and lays it over the
		// camera's surface.
		renderView = new Gameplay3dView(activity);
		renderView.connectNative(nativePtr);
		renderView.setRenderListener(new RenderListener() {
			// the core draws the scene itself: nothing more to do on each of these
			@Override
			public void onSurfaceCreated() {
			}

			@Override
			public void onViewChanged() {
			}

			@Override
			public void onFrameDrawn() {
			}
		});

		cameraPreview = new CameraPreview(this, activity, renderView);
		cameraPreview.setCameraPosition(currentCamera);
		// The preview is the first child added, and Device.preview relies on that by taking child
		// 0.
		cameraPreview.addViewToLayout(renderView);
		addView(cameraPreview);
		platformCamera = new PlatformCamera(nativePtr);
		cameraPreview.setPlatformCamera(platformCamera);

		// registerPlugin uses this manager, so plugins can only be registered after onCreate.
		pluginManager = new PluginManager();
		pluginManager.connectNative(nativePtr);

		serviceManager = new ServiceManager(activity, cameraPreview, this);
		serviceManager.connectNative(nativePtr);
		// On every turn of the device, the render view updates its orientation.
		serviceManager.setExternalOrientationListener(new OrientationEventListener(activity) {
			@Override
			public void onOrientationChanged(final int orientation) {
				renderView.updateOrientation();
			}
		});
	}

	/**
	 * Starts rendering, the camera and, with {@link StartupConfiguration.Features#Geo}, the sensors.
	 */
	public void onResume() {
		renderView.onResume();
		// The services resume before the camera service is started by its name.
		serviceManager.resume();
		serviceManager.startService(cameraPreview.getName());
		// Sensors start only when the Geo bit is set. Stopping them on pause does not depend on
		// the bit.
		if ((features & StartupConfiguration.Features.Geo) != 0) {
			serviceManager.startService("sensors_proxy");
		}
	}

	public void onPause() {
		renderView.onPause();
		serviceManager.pause();
		serviceManager.stopService("sensors_proxy");
	}

	/**
	 * destroyNative runs last, because each part above was connected with its pointer.
	 */
	public void onDestroy() {
		renderView.destroy();
		serviceManager.destroy();
		platformCamera.release();
		pluginManager.destroyNative();
		destroyNative();
	}

	/**
	 * Registers a plugin in the core; once accepted, it gets every camera frame.
	 *
	 * @return whether the core accepted it
	 */
	public boolean registerPlugin(final Plugin plugin) {
		// If the core refuses the plugin, it is not kept and this returns false.
		final boolean registered = pluginManager.registerPluginInCore(plugin);
		if (registered) {
			registeredPlugins.add(plugin);
		}
		return registered;
	}

	/**
	 * Creates the native plugins and registers them in the core.
	 *
	 * @return whether the core accepted them
	 */
	public boolean registerNativePlugins() {
		return pluginManager.registerNativePluginsInCore(pluginManager.createNativePlugins());
	}

	/**
	 * Returns the list itself, so a caller's changes to it change the view's list.
	 */
	public List<Plugin> getRegisteredPlugins() {
		return registeredPlugins;
	}

	public StartupConfiguration.CameraPosition getCurrentCamera() {
		return currentCamera;
	}

	/**
	 * Opens the camera at the given position.
	 */
	public void setCameraPosition(final StartupConfiguration.CameraPosition cameraPosition) {
		// Unlike setCameraPositionSimple, this also reopens the camera at the new position.
		currentCamera = cameraPosition;
		cameraPreview.setCameraPosition(cameraPosition);
	}

	/**
	 * Notes the position of the camera that was opened.
	 */
	void setCameraPositionSimple(final StartupConfiguration.CameraPosition cameraPosition) {
		// This only records the position and opens no camera.
		currentCamera = cameraPosition;
	}

	public void setFlashEnabled(final boolean enabled) {
		cameraPreview.setFlashEnabled(enabled);
	}

	public void setCameraZoomLevel(final float zoomLevel) {
		// Takes a zoom factor. The tests show 1.8 set as zoom index 1 and read back as 2.
		cameraPreview.setZoomLevel(zoomLevel);
	}

	public float getCameraZoomLevel() {
		return cameraPreview.getZoomLevel();
	}

	public float getCameraMaxZoomLevel() {
		return cameraPreview.getMaxZoomLevel();
	}

	public void setCameraFocusMode(final CameraFocusMode cameraFocusMode) {
		cameraPreview.setFocusMode(cameraFocusMode);
	}

	public CameraFocusMode getCameraFocusMode() {
		return cameraPreview.getFocusMode();
	}

	public String[] getAvailableCameraFocusModes() {
		return cameraPreview.getAvailableCameraFocusModes();
	}

	public String[] getAvailableCameraPositions() {
		return cameraPreview.getAvailableCameraPositions();
	}

	public void setCullingDistance(final float meters) {
		renderView.setCullingDistance(meters);
	}

	public float getCullingDistance() {
		return renderView.getCullingDistance();
	}

	public void setFarClippingPlane(final float farClippingPlane) {
		renderView.setFarClippingPlane(farClippingPlane);
	}

	/**
	 * Captures the next frame rendered; the callback gets it as a Bitmap of the view's size.
	 */
	public void captureScreen(final CaptureScreenCallback callback) {
		// Only the callback is stored here; it is called when the next frame has been rendered.
		renderView.setCaptureScreenCallback(callback);
	}

	/**
	 * Hands the device's location to the core.
	 */
	public void setLocation(final Location location) {
		final SensorService sensorService = serviceManager.getSensorService();
		// The core gets a separate call when the fix has no altitude, so no altitude value is
		// sent.
		if (location.hasAltitude()) {
			sensorService.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getProvider(), location.getAccuracy(), location.getTime());
		} else {
			sensorService.setLocationAltitudeUnknown(location.getLatitude(), location.getLongitude(), location.getProvider(), location.getAccuracy(), location.getTime());
		}
	}

	public void registerSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		serviceManager.addAccuracyListener(listener);
	}

	public void unregisterSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		serviceManager.removeAccuracyListener(listener);
	}

	@Override
	public long getNativePointer() {
		return nativePtr;
	}

	@Override
	public native void createNative();

	@Override
	public native void destroyNative();

	private native void configureCore(String key, int features, String origin);

	native void setCameraMirroring(boolean mirrored);

	native void setDisplayMode3dInCore(boolean enabled);
}
