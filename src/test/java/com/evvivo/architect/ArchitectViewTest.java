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
		assertTrue(preview.isStarted());

		final Camera camera = Device.createSurface(view);
		assertTrue(shadowOf(camera).isPreviewing());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(preview.isStarted());
		controller.resume();
		assertNotNull(preview.camera);

		controller.pause().stop().destroy();
		assertTrue(shadowOf(preview.camera == null ? camera : preview.camera).isReleased());
		assertEquals(0, view.getNativePointer());
	}
}
