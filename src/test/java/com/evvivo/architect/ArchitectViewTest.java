/*
 * Drives ArchitectView under Robolectric, with the cameras and sensors from Device.install:
 * through a whole Activity lifecycle, through its ServiceManager started, stopped and invoked by
 * name, and through the render settings. Each open camera is reached through Device.createSurface.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.evvivo.architect.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArchitectViewTest {

	@Before
	public void setUp() {
		Device.install();
	}

	@Test
	public void anActivityRunsTheViewThroughItsLifecycle() {
		final ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		final ArchitectView view = controller.get().getArchitectView();
		final CameraPreview preview = Device.preview(view);
		assertNotEquals(0, view.getNativePointer());
		// Setup runs onResume, which starts the camera service by name.
		assertTrue(preview.isStarted());

		final Camera camera = Device.createSurface(view);
		assertTrue(shadowOf(camera).isPreviewing());
		// Pausing releases the camera and stops the service; resuming opens a new Camera, checked
		// again after destroy.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(preview.isStarted());
		controller.resume();
		final Camera reopened = preview.camera;
		assertNotNull(reopened);

		controller.pause().stop().destroy();
		assertTrue(shadowOf(reopened).isReleased());
		// After destroy the native pointer reads 0.
		assertEquals(0, view.getNativePointer());
	}

	@Test
	public void servicesAreStartedStoppedAndInvokedByName() throws Exception {
		// Tracking2D leaves out Geo and the view is not resumed, so the sensors run only because
		// they are started by name below.
		final ArchitectView view = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Tracking2D));
		final ServiceManager services = (ServiceManager) Device.field(ArchitectView.class, "serviceManager").get(view);
		final SensorService sensors = services.getSensorService();
		assertTrue(services.startService("sensors_proxy"));
		assertTrue(services.startService("camera"));
		// An unknown name still reports true on start, while invoking it reports false.
		assertTrue(services.startService("unknown"));
		assertTrue(sensors.isStarted());
		assertTrue(services.invokeService("camera", null));
		assertTrue(services.invokeService("sensors_proxy", null));
		assertFalse(services.invokeService("unknown", null));

		final Camera camera = Device.createSurface(view);
		services.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(Device.preview(view).isStarted());
		services.resume();
		services.stopService("sensors_proxy");
		assertFalse(sensors.isStarted());

		services.destroy();
		// Destroying the manager clears its own native pointer and the sensor service's.
		assertEquals(0, services.getNativePointer());
		assertEquals(0, sensors.getNativePointer());
	}

	@Test
	public void cullingDistanceAndFarClippingPlaneGoToTheCore() {
		// Only the culling distance reads back; the far clipping plane has no getter.
		final ArchitectView view = Device.view(new StartupConfiguration("key"));
		view.setFarClippingPlane(2000f);
		view.setCullingDistance(250f);
		assertEquals(250f, view.getCullingDistance(), 0f);
	}
}
