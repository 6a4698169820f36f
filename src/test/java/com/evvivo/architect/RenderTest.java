/*
 * Drives the render view's GL renderer directly, as the GL thread would, and records every call
 * into one shared list. The same list collects calls from the proxy that replaces the view's
 * gameplay field and from the render listener, so tests can assert one exact interleaved order.
 * setUp builds the view through Device and idles the main looper so the preview's children exist.
 * It then pulls the private renderer out of the GLSurfaceView by reflection. The tests cover call
 * order, field of view from camera parameters, deduplicated rotation changes and one-shot screen
 * capture.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Calls the renderer as the GL thread would, with a GL10 whose pixels are all red, and records what reaches the
 * core's renderer and the render listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	private final List<String> calls = new ArrayList<String>();
	/**
	 * Every GL method returns null and does nothing, except glReadPixels. That call fills the
	 * buffer passed as its seventh argument with opaque red RGBA bytes, so any read-back frame is
	 * red.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
		if (method.getName().equals("glReadPixels")) {
			// duplicate() shares the bytes but has its own position, so the caller's buffer
			// position is left where it was. The loop writes four bytes per pass, so it expects
			// the remaining size to be a multiple of four.
			final ByteBuffer pixels = ((ByteBuffer) args[6]).duplicate();
			while (pixels.hasRemaining()) {
				pixels.put(new byte[] { (byte) 0xff, 0, 0, (byte) 0xff });
			}
		}
		return null;
	});
	private ArchitectView view;
	private Gameplay3dView renderView;
	private GLSurfaceView.Renderer renderer;

	@Before
	public void setUp() throws Exception {
		Device.install();
		view = Device.view(new StartupConfiguration("key"));
		// Runs the work posted during view creation, so the preview's children are in place before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		renderView = (Gameplay3dView) Device.preview(view).getChildAt(1);
		// mRenderer is GLSurfaceView's private field holding the renderer passed to setRenderer.
		renderer = (GLSurfaceView.Renderer) Device.field(GLSurfaceView.class, "mRenderer").get(renderView);
		// Each call is recorded as its name plus Arrays.toString of its arguments, e.g.
		// "onSurfaceChanged[320, 470]".
		Device.field(Gameplay3dView.class, "gameplay").set(renderView, Proxy.newProxyInstance(GameplayInterface.class.getClassLoader(),
				new Class<?>[] { GameplayInterface.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					// Methods returning float get 0f, because a null result cannot be unboxed to a
					// primitive.
					return method.getReturnType() == float.class ? 0f : null;
				}));
		renderView.setRenderListener(new RenderListener() {
			@Override
			public void onSurfaceCreated() {
				calls.add("listener.onSurfaceCreated");
			}

			@Override
			public void onViewChanged() {
				calls.add("listener.onViewChanged");
			}

			@Override
			public void onFrameDrawn() {
				calls.add("listener.onFrameDrawn");
			}
		});
	}

	@Test
	public void theRendererDrivesTheCoreWhileRenderingIsStarted() {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 470);
		renderer.onDrawFrame(gl);
		// The first onDrawFrame adds nothing because rendering has not been resumed. The core also
		// hears of the surface before the listener does.
		assertEquals(Arrays.asList("setResourcePath[file:///android_asset]", "onSurfaceCreated", "listener.onSurfaceCreated", "orientationChanged[0]",
				"onSurfaceChanged[320, 470]", "listener.onViewChanged"), calls);

		calls.clear();
		view.onResume();
		renderer.onDrawFrame(gl);
		view.onPause();
		renderer.onDrawFrame(gl);
		// Only the frame between onResume and onPause reaches the core and the listener. The frame
		// drawn after onPause records nothing.
		assertEquals(Arrays.asList("onResume", "onDrawFrame", "listener.onFrameDrawn", "onPause"), calls);
	}

	@Test
	public void theFieldOfViewComesFromTheCamerasAngles() {
		view.onResume();
		Device.createSurface(view);
		renderer.onDrawFrame(gl);
		assertEquals(60f, lastFieldOfView(), 0.001f);

		final android.hardware.Camera.Parameters parameters = Device.preview(view).getCameraParameter();
		parameters.setZoom(1); // twice the zoom: 2 * atan(tan(30) / 2)
		renderView.setCameraParameters(parameters);
		renderer.onDrawFrame(gl);
		// tan 30° = 0.57735, halved is 0.28868, atan gives 16.102°, doubled gives 32.204°.
		assertEquals(32.204f, lastFieldOfView(), 0.001f);

		parameters.set("horizontal-view-angle", "10"); // out of the sane range: the default
		renderView.setCameraParameters(parameters);
		renderer.onDrawFrame(gl);
		assertEquals(54f, lastFieldOfView(), 0f);
		// Exactly three setFieldOfView calls in total, one per drawn frame in this test.
		assertEquals(3, calls.stream().filter(call -> call.startsWith("setFieldOfView")).count());
	}

	private float lastFieldOfView() {
		// reduce keeps the last match. get() throws NoSuchElementException if no setFieldOfView
		// was recorded.
		final String call = calls.stream().filter(c -> c.startsWith("setFieldOfView")).reduce((first, second) -> second).get();
		// Strips the "setFieldOfView[" prefix and the closing bracket, e.g. "setFieldOfView[54.0]"
		// parses to 54.0.
		return Float.parseFloat(call.substring("setFieldOfView[".length(), call.length() - 1));
	}

	@Test
	public void aChangedDisplayRotationReachesTheCoreOnce() {
		renderView.updateOrientation();
		shadowOf(((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		renderView.updateOrientation();
		renderView.updateOrientation();
		// ROTATION_90 is 1. The third update sees no change from the second, so only two reports
		// are expected.
		assertEquals(Arrays.asList("orientationChanged[0]", "orientationChanged[1]"), calls);
	}

	@Test
	public void theNextFrameIsCapturedOnce() {
		final List<Bitmap> captures = new ArrayList<Bitmap>();
		view.captureScreen(captures::add);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		assertEquals(1, captures.size());
		// Keeps the size checks from passing trivially as 0 == 0.
		assertTrue(renderView.getWidth() > 0);
		assertEquals(renderView.getWidth(), captures.get(0).getWidth());
		assertEquals(renderView.getHeight(), captures.get(0).getHeight());
		// The pixel comes from the GL proxy's glReadPixels, which writes red.
		assertEquals(Color.RED, captures.get(0).getPixel(0, 0));
	}
}
