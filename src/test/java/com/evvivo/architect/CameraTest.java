/*
 * Checks the camera path under Robolectric: setUp builds a view with the back camera and
 * Tracking2D, registers a plugin that records every frame, and resumes the view. Each test then
 * opens a camera through Device.createSurface, with the parameters Device gives both cameras. It
 * covers preview size and buffers, frame delivery, switching between camera ids 0 and 1, torch,
 * zoom and focus, a camera without zoom, and controls used while no camera is open.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.Plugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private final List<Frame> frames = new ArrayList<Frame>();
	private ArchitectView view;

	@Before
	public void setUp() {
		Device.install();
		view = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Tracking2D, StartupConfiguration.CameraPosition.BACK));
		assertTrue(view.registerPlugin(new Plugin() {
			@Override
			public void cameraFrameAvailable(final Frame frame) {
				frames.add(frame);
			}
		}));
		view.onResume();
	}

	@Test
	public void previewFramesReachThePluginsRegisteredInTheCore() {
		final Camera camera = Device.createSurface(view);
		// Device.install gives id 0 the back camera and id 1 the front one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		final Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(320, size.width); // closest to the display's 470x320
		assertEquals(240, size.height);
		final List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
		// Width times height times 12 bits over 8, the bits per pixel CameraPreview reads from the
		// preview format: 320 x 240 x 3 / 2 = 115200.
		assertEquals(size.width * size.height * 3 / 2, buffers.get(0).length);

		final byte[] data = buffers.get(0);
		shadowOf(camera).invokePreviewCallback(data);
		assertEquals(1, frames.size());
		// The plugin gets the camera's buffer itself, not a copy.
		assertSame(data, frames.get(0).getData());
		assertEquals(320, frames.get(0).getSize().getWidth());
		assertEquals(240, frames.get(0).getSize().getHeight());
		assertEquals(1, view.getRegisteredPlugins().size());
		assertTrue(view.registerNativePlugins());
	}

	@Test
	public void switchingThePositionReopensTheOtherCamera() {
		final Camera back = Device.createSurface(view);
		view.setCameraPosition(StartupConfiguration.CameraPosition.FRONT);
		// Switching releases the back camera and opens id 1.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(StartupConfiguration.CameraPosition.FRONT, view.getCurrentCamera());
		final Camera front = Device.preview(view).camera;
		assertTrue(shadowOf(front).isPreviewing());
		shadowOf(front).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		// The front camera's frame reaches the plugin just as the back one's would.
		assertEquals(1, frames.size());

		view.setCameraPosition(StartupConfiguration.CameraPosition.BACK);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void torchZoomAndFocusGoToTheCamera() {
		final Camera camera = Device.createSurface(view);
		view.setFlashEnabled(true);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		view.setFlashEnabled(false);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		view.setCameraZoomLevel(1.8f);
		// Zoom ratios 100, 200, 400 read as 1x, 2x, 4x; 1.8 lands on index 1, so the level reads
		// back as 2 and the maximum as 4.
		assertEquals(1, camera.getParameters().getZoom());
		assertEquals(2f, view.getCameraZoomLevel(), 0f);
		assertEquals(4f, view.getCameraMaxZoomLevel(), 0f);

		view.setCameraFocusMode(ArchitectView.CameraFocusMode.CONTINUOUS);
		// CONTINUOUS maps to continuous-video focus, and ONCE asks the camera for one autofocus.
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
		assertEquals(ArchitectView.CameraFocusMode.CONTINUOUS, view.getCameraFocusMode());
		view.setCameraFocusMode(ArchitectView.CameraFocusMode.ONCE);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(ArchitectView.CameraFocusMode.ONCE, view.getCameraFocusMode());

		assertArrayEquals(new String[] { "ONCE", "CONTINUOUS" }, view.getAvailableCameraFocusModes());
		assertArrayEquals(new String[] { "BACK", "FRONT" }, view.getAvailableCameraPositions());
	}

	@Test
	public void aCameraWithoutZoomReportsFactorOne() {
		final Camera.Parameters parameters = Device.createSurface(view).getParameters();
		// Without the zoom keys, both zoom levels fall back to factor 1.
		parameters.remove("zoom-supported");
		parameters.remove("zoom-ratios");
		assertEquals(1f, view.getCameraZoomLevel(), 0f);
		assertEquals(1f, view.getCameraMaxZoomLevel(), 0f);
	}

	@Test
	public void controlsBeforeAnyCameraIsOpenKeepTheDefaults() {
		// The view is resumed but no surface exists, so no camera is open and these controls leave
		// the defaults checked below.
		view.setFlashEnabled(true);
		view.setCameraZoomLevel(2f);
		view.setCameraFocusMode(ArchitectView.CameraFocusMode.CONTINUOUS);
		assertNull(Device.preview(view).camera);
		assertEquals(1f, view.getCameraZoomLevel(), 0f);
		assertEquals(1f, view.getCameraMaxZoomLevel(), 0f);
		assertEquals(ArchitectView.CameraFocusMode.ONCE, view.getCameraFocusMode());
		assertEquals(0, view.getAvailableCameraFocusModes().length);
	}
}
