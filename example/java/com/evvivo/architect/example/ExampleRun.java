package com.evvivo.architect.example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the {@link ExampleActivity} under Robolectric, which plays the device: a back and a front camera, and one
 * preview frame handed in. Run it with {@code mvn -B test -Dtest=ExampleRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		// This must run before the activity is built, so that the cameras and sensors exist when
		// the view looks for them.
		Device.install();
		final ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		final ArchitectView view = controller.get().getArchitectView();
		// No camera is open until the preview's surface exists. This creates it and returns the
		// camera that opened.
		final Camera camera = Device.createSurface(view);
		Log.i("ExampleRun", "camera opened: " + view.getCurrentCamera() + ", zoom up to " + view.getCameraMaxZoomLevel());
		final Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame has 12 bits per pixel. For example, 320x240 gives 320 * 240 * 3 / 2 = 115200
		// bytes.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		// Pausing releases the camera and stops the sensors before destroy drops the native
		// counterpart.
		controller.pause().stop().destroy();
		Log.i("ExampleRun", "view destroyed");
	}
}
