package com.evvivo.architect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/**
 * Plays the device under Robolectric: a back and a front camera, an accelerometer and a magnetic-field sensor.
 */
public final class Device {

	private Device() {
	}

	public static void install() {
		// The ids that the tests expect: back at 0, front at 1.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/**
	 * Adds a camera whose parameters, kept for its id, give its view angles, zoom, focus and flash modes.
	 */
	private static void addCamera(final int id, final int facing) {
		final Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		// The camera is opened only to set its parameters. It is released so that every test
		// starts with no camera open.
		final Camera camera = Camera.open(id);
		final Camera.Parameters parameters = camera.getParameters();
		// View angles of 60 and 45 degrees. The zoom ratios are in percent, 1x, 2x and 4x, and
		// max-zoom is the index of the last one.
		parameters.unflatten(parameters.flatten() + ";horizontal-view-angle=60;vertical-view-angle=45"
				+ ";zoom-supported=true;zoom-ratios=100,200,400;max-zoom=2;zoom=0;flash-mode=off;focus-mode=auto");
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		camera.release();
	}

	/**
	 * @return an ArchitectView created, as an app does, in a shown Activity
	 */
	public static ArchitectView view(final StartupConfiguration config) {
		// A shown activity, but the view is not resumed. Callers call onResume when they need it.
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final ArchitectView view = new ArchitectView(activity);
		activity.setContentView(view);
		view.onCreate(config);
		return view;
	}

	public static CameraPreview preview(final ArchitectView view) {
		// The preview is the first child that onCreate adds.
		return (CameraPreview) view.getChildAt(0);
	}

	/**
	 * The preview's surface is created, as the window does it.
	 *
	 * @return the camera open then, or null
	 */
	public static Camera createSurface(final ArchitectView view) {
		final CameraPreview preview = preview(view);
		// The surface callback is called by hand. The camera opens only then, if the camera
		// service has started.
		preview.surfaceCreated(preview.surfaceHolder);
		return preview.camera;
	}

	/**
	 * @return the field, opened to the test
	 */
	public static Field field(final Class<?> type, final String name) throws NoSuchFieldException {
		final Field field = type.getDeclaredField(name);
		// Opens private fields, such as ArchitectView's serviceManager, to the tests.
		field.setAccessible(true);
		return field;
	}

	public static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	public static void sense(final int type, final float... values) {
		final Sensor sensor = sensorManager().getDefaultSensor(type);
		// Goes to the listeners registered for the default sensor of that type. With none
		// registered, nothing happens.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}
}
