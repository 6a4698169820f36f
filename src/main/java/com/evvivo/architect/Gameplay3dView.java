/*
 * Hosts an OpenGL ES 2 surface that drives a Gameplay instance: the constructor wires custom EGL
 * context and surface factories and the inner renderer, whose GL-thread callbacks pass surface
 * creation, size changes and per-frame drawing to the gameplay object and a RenderListener. Camera
 * parameters set from outside are turned into a field of view on the next drawn frame. The
 * renderingEnabled flag, toggled by start, stop, onPause and onResume, decides whether frames are
 * drawn. A screen capture request is served once by reading back the next frame's pixels. Pause
 * and destroy run the gameplay calls on a helper thread and block until they finish.
 */
package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evvivo.tools.listener.GlobalTicker;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * This view is responsible for rendering the Gameplay instance.
 * 
 */
class Gameplay3dView extends GLSurfaceView implements RenderServiceInterface {

	public static final String TAG = "Gameplay3dView";
	/**
	 * Defaults used when the camera gives no parameters or preview angles outside the MIN/MAX
	 * ranges below.
	 */
	private static final float DEFAULT_HORIZONTAL_FOV = 54.0f;
	private static final float MIN_HORIZONTAL_FOV = 30.0f;
	private static final float MAX_HORIZONTAL_FOV = 75.0f;
	private static final float DEFAULT_VERTICAL_FOV = 42.0f;
	private static final float MIN_VERTICAL_FOV = 20.0f;
	private static final float MAX_VERTICAL_FOV = 60.0f;

	private final GameplayInterface gameplay;
	/**
	 * Read on the GL thread in onDrawFrame; when false, gameplay drawing, listener callbacks and
	 * ticker sync are skipped, but a pending capture still runs.
	 */
	public boolean renderingEnabled = false;
	private boolean captureRequested = false;
	private float horizontalFov;
	private float verticalFov;
	/**
	 * Set by setCameraParameters and cleared by the renderer once it has recomputed the field of
	 * view, so new parameters take effect on the next drawn frame.
	 */
	private boolean parametersChanged;
	private ArchitectView.CaptureScreenCallback captureCallback = null;
	private Camera.Parameters cameraParameters;
	private RenderListener renderListener;
	private Display display;
	/**
	 * Resolved by reflection in the constructor and left null if the display class has no such
	 * method; display-mode tracking in onDrawFrame then fails quietly on every frame.
	 */
	private Method getDisplayModeMethod;
	/**
	 * -1 is not a rotation value, so the first updateOrientation call always forwards the current
	 * rotation.
	 */
	private int lastRotation = -1;

	public Gameplay3dView(final Context context) {
		this(context, null);
	}

	public Gameplay3dView(final Context context,
			final AttributeSet attributeSet) {
		super(context, attributeSet);
		this.gameplay = new Gameplay(context);

		// only set this view as new rendering view, if we're not already in the
		// destroy process
		if (getContext() != null && (!(getContext() instanceof Activity) || !(((Activity) getContext()).isFinishing()))) {
			// Reached only when the context is not a finishing Activity; otherwise no factories,
			// renderer or display are set up.
			this.setEGLWindowSurfaceFactory(new EglWindowSurfaceFactory());
			this.setEGLContextFactory(new EglContextFactory());
			// Matches the client version 2 that EglContextFactory requests.
			this.setEGLContextClientVersion(2);
			// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; with the
			// translucent holder format, pixels cleared to alpha 0 show what lies beneath the
			// surface.
			this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			this.setRenderer(new GameRenderer());
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

			display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			try {
				getDisplayModeMethod = display.getClass().getMethod("getDisplayMode", (Class[]) null);
			} catch (final Exception ignore) {
				getDisplayModeMethod = null;
			}
		}
	}

	public void setCameraParameters(final android.hardware.Camera.Parameters parameters) {
		cameraParameters = parameters;
		// Only flags the change; the field of view is recomputed on the GL thread in the next
		// onDrawFrame.
		parametersChanged = true;
	}

	/**
	 * Derives horizontalFov and verticalFov from cameraParameters, accounting for the current
	 * zoom, and falls back to defaults when the angles cannot be read or look implausible.
	 */
	private void computeFieldOfView() {
		// Probes the angle getters first; a NullPointerException from them drops the parameters,
		// so the default branch below is taken.
		try {
			if (cameraParameters != null) {
				cameraParameters.getHorizontalViewAngle();
				cameraParameters.getVerticalViewAngle();
			}
		} catch (final NullPointerException e) {
			cameraParameters = null;
		}

		boolean fovValuesValid;
		if (cameraParameters != null) {

			float hfov = -1f, vfov = -1f;
			float hfovPreview = 0.0f, vfovPreview = 0.0f;
			try {
				hfovPreview = cameraParameters.getHorizontalViewAngle();
				vfovPreview = cameraParameters.getVerticalViewAngle();

				if (cameraParameters.isZoomSupported()) {
					// Android zoom ratios are in hundredths, so 100 means 1x and 200 means 2x;
					// this is the ratio at the current zoom index.
					final int zoom = cameraParameters.getZoomRatios().get(cameraParameters.getZoom()).intValue();

					final double hfovRadians = Math.toRadians(hfovPreview) / 2.0;
					// Zoom divides the tangent of the half angle by the ratio. Example: a 60
					// degree preview angle at ratio 200 gives tan(30) = 0.577, times 100 / 200 =
					// 0.289, atan = 16.1 degrees, so hfov is about 32.2 degrees.
					final double hFactor = 100.0 * Math.tan(hfovRadians) / zoom;

					hfov = (float) Math.toDegrees(Math.atan(hFactor) * 2.0);

					final double vfovRadians = Math.toRadians(vfovPreview) / 2.0;
					final double vFactor = 100.0 * Math.tan(vfovRadians) / zoom;

					vfov = (float) Math.toDegrees(Math.atan(vFactor) * 2.0);
				} else {
					hfov = hfovPreview;
					vfov = vfovPreview;
				}
			} catch (final Exception e) {
				hfov = -1;
				vfov = -1;
				Log.d(TAG, "Error getting FoV angles");
			}
			horizontalFov = hfov;
			verticalFov = vfov;

			// Validity is judged on the unzoomed preview angles, so a zoomed hfov below 30 degrees
			// is still accepted as long as the base angle is within range.
			fovValuesValid = horizontalFov != -1 && verticalFov != -1 && hfovPreview >= MIN_HORIZONTAL_FOV && hfovPreview <= MAX_HORIZONTAL_FOV && vfovPreview >= MIN_VERTICAL_FOV && vfovPreview <= MAX_VERTICAL_FOV ? true
					: false; // sanity check for manufacturer error, some phones
								// deliver only bogus values for the fov, then
								// use defaults
		} else {
			fovValuesValid = false;
		}

		if (!fovValuesValid) {
			horizontalFov = DEFAULT_HORIZONTAL_FOV;
			if (cameraParameters == null || cameraParameters.getPreviewSize() == null) {
				verticalFov = DEFAULT_VERTICAL_FOV;
			} else {
				// Keeps the default horizontal angle and scales it by the preview aspect ratio; a
				// 640x480 preview gives 54 * 480 / 640 = 40.5 degrees.
				verticalFov = (DEFAULT_HORIZONTAL_FOV * cameraParameters.getPreviewSize().height) / cameraParameters.getPreviewSize().width;
			}
		}
	}

	@Override
	public void setCullingDistance(final float meters) {
		gameplay.setCullingDistance(meters);
	}

	@Override
	public float getCullingDistance() {
		return gameplay.getCullingDistance();
	}

	public void setFarClippingPlane(final float farClippingPlane) {
		gameplay.setFarClippingPlane(farClippingPlane);
	}

	/**
	 * Runs Gameplay.onDestroy on a new thread and blocks the caller until it returns; an interrupt
	 * while waiting is rethrown as a RuntimeException.
	 */
	public void destroyGameplay() {

		// destroy the gameplay instance on a separate thread
		final Thread destroyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (gameplay != null) {
					gameplay.onDestroy();
				}
			}
		});

		// wait until the gameplay instance is destroyed
		try {
			destroyThread.start();
			if (destroyThread.isAlive()) {
				destroyThread.join();
			}
		} catch (final InterruptedException e) {
			throw new RuntimeException("Could not join pause/destroy thread in Evvivo SDK gameplay3d view, please check life-cycle calls");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rendering is re-enabled before the gameplay is resumed, so the GL thread may draw as
		// soon as it runs.
		start();

		// bring gameplay instance live again
		gameplay.onResume();
	}

	@Override
	public void onPause() {
		// super.onPause pauses the GL thread; stop then clears renderingEnabled so no gameplay
		// frame is drawn before the gameplay itself is paused below.
		super.onPause();

		// stop rendering before the gameplay instance is paused
		stop();

		// pause the gameplay instance on a separate thread
		final Thread pauseThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (gameplay != null) {
					gameplay.onPause();
				}
			}
		});

		// wait until the gameplay instance is paused
		pauseThread.start();
		try {
			if (pauseThread.isAlive()) {
				pauseThread.join();
			}
		} catch (final InterruptedException e) {
			// An interrupt only prints the trace; onPause then returns without waiting further for
			// the pause thread.
			e.printStackTrace();
		}
	}

	/**
	 * Check the orientation changes and propagate it into the SDK in case the
	 * orientation has changed.
	 */
	public void updateOrientation() {
		final int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Forwards only real changes, compared with the last rotation passed to the gameplay.
		if (rotation != lastRotation) {
			this.orientationChanged(rotation);
			lastRotation = rotation;
		}
	}

	@Override
	public boolean start() {
		renderingEnabled = true;
		return true;
	}

	@Override
	public void stop() {
		renderingEnabled = false;
	}

	@Override
	public void destroy() {
		destroyGameplay();
	}

	@Override
	public boolean isStarted() {
		return renderingEnabled;
	}

	@Override
	public void invalidateSurface() {
		// postInvalidate schedules a redraw and may be called from any thread.
		postInvalidate();
	}

	@Override
	public void orientationChanged(final int orientation) {
		gameplay.orientationChanged(orientation);
	}

	private Bitmap readPixelsToBitmap(final int x, final int y, final GL10 gl) {

		// Reads the framebuffer as RGBA bytes (4 per pixel) into a direct buffer, then repacks the
		// pixels into an RGB_565 bitmap.
		final int screenshotSize = x * y;
		final ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
		bb.order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, x, y, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
		final int pixels[] = new int[screenshotSize];
		bb.asIntBuffer().get(pixels);
		final Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
		// Starting at the last row (offset size - x) with stride -x flips the image vertically,
		// since glReadPixels returns rows bottom-up.
		bitmap.setPixels(pixels, screenshotSize - x, -x, 0, 0, x, y);
		final short sBuffer[] = new short[screenshotSize];
		final ShortBuffer sb = ShortBuffer.wrap(sBuffer);
		bitmap.copyPixelsToBuffer(sb);
		// Making created bitmap (from OpenGL points) compatible with Android
		// bitmap
		for (int i = 0; i < screenshotSize; ++i) {
			final short v = sBuffer[i];
			// Swaps the 5-bit fields at bits 0-4 and 11-15, exchanging the red and blue channels;
			// for example 0xF800 becomes 0x001F while the green bits 0x07E0 stay put.
			sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		}
		sb.rewind();
		bitmap.copyPixelsFromBuffer(sb);
		return bitmap;
	}

	/**
	 * Requests a screen capture with the next rendered frame.
	 * 
	 * @param captureCallback
	 */
	public void setCaptureScreenCallback(final ArchitectView.CaptureScreenCallback captureCallback) {
		this.captureCallback = captureCallback;
		// The flag is consumed by onDrawFrame, which captures once and then clears both the flag
		// and the callback.
		captureRequested = true;
	}

	@Override
	public void setRenderListener(final RenderListener listener) {
		this.renderListener = listener;
	}

	public void connectNative(final long architectView) {
		gameplay.connectNative(architectView);
	}

	@Override
	public boolean invoke(final Object args) {
		return true;
	}

	@Override
	public String getName() {
		return "renderservice";
	}

	/**
	 * Contains the logic that manages the lifecycle of the underlying Gameplay
	 * runtime.
	 */
	class GameRenderer implements GLSurfaceView.Renderer {

		/**
		 * Starts at -1 so the first mode read successfully is reported to the ArchitectView.
		 */
		private int lastDisplayMode = -1;

		public GameRenderer() {
		}

		@Override
		public void onDrawFrame(final GL10 gl) {

			if (renderingEnabled) {

				try {
					// Any failure here, including a null getDisplayModeMethod, a non-Integer
					// result or a parent that is not an ArchitectView, is swallowed and the frame
					// continues.
					final Integer displayMode = (Integer) getDisplayModeMethod.invoke(display, (Object[]) null);
					if (displayMode != lastDisplayMode) {
						lastDisplayMode = displayMode;

						// The ArchitectView must sit two levels up in the view hierarchy; mode 1
						// switches the core to 3D display mode.
						final ArchitectView architectView = (ArchitectView) getParent().getParent();
						architectView.setDisplayMode3dInCore(displayMode == 1);
					}
				} catch (final Exception ignore) {
				}

				// Runs once per setCameraParameters call: recompute, push the axis the device
				// prefers to the gameplay, and notify the listener. renderListener must be set
				// before the first frame, as it is called without a null check.
				if (parametersChanged && cameraParameters != null) {
					parametersChanged = false;
					computeFieldOfView();
					gameplay.setFieldOfView(DeviceUtils.prefersVerticalFieldOfView(getContext()) ? verticalFov : horizontalFov);
					renderListener.onViewChanged();
				}

				gameplay.onDrawFrame();
				renderListener.onFrameDrawn();
				// sync with the global ticker after rendering
				GlobalTicker.INSTANCE.syncOnNextTick();

			}

			// Captures run even when rendering is disabled, reading whatever the framebuffer
			// holds; they wait for a non-zero view size and then reset, so each request yields one
			// bitmap.
			if (captureRequested && captureCallback != null && getWidth() > 0 && getHeight() > 0) {
				captureCallback.onScreenCaptured(readPixelsToBitmap(getWidth(), getHeight(), gl));
				captureRequested = false;
				captureCallback = null;
			}
		}

		@Override
		public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
			gl.glDisable(GL10.GL_DITHER);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			// Thread priority is set slightly below the default.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);

			// Points the gameplay at the APK asset folder before it initialises on the new
			// surface.
			gameplay.setResourcePath("file:///android_asset");
			gameplay.onSurfaceCreated();
			renderListener.onSurfaceCreated();
			// A new surface also re-sends the rotation if it differs from the last one forwarded.
			updateOrientation();
		}

		@Override
		public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
			// Repeats the state setup from onSurfaceCreated after fitting the viewport to the new
			// size.
			gl.glViewport(0, 0, width, height);
			gl.glDisable(GL10.GL_DITHER);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			// Recomputes the field of view on every size change whenever parameters exist,
			// regardless of parametersChanged.
			if (cameraParameters != null) {
				computeFieldOfView();
				gameplay.setFieldOfView(DeviceUtils.prefersVerticalFieldOfView(getContext()) ? verticalFov : horizontalFov);
			}

			gameplay.onSurfaceChanged(width, height);
			renderListener.onViewChanged();
			updateOrientation();
		}
	}

	class EglContextFactory implements GLSurfaceView.EGLContextFactory {
		private final static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		private EglContextFactory() {
		}

		@Override
		public EGLContext createContext(final EGL10 egl, final EGLDisplay display, final EGLConfig eglConfig) {
			// The named EGL key with value 2 requests an OpenGL ES 2 context that shares with no
			// other context.
			final int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		@Override
		public void destroyContext(final EGL10 egl, final EGLDisplay display, final EGLContext eglContext) {
			egl.eglDestroyContext(display, eglContext);
		}
	}

	class EglWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

		private EglWindowSurfaceFactory() {
		}

		@Override
		public EGLSurface createWindowSurface(final EGL10 egl, final EGLDisplay display, final EGLConfig eglConfig, final Object nativeWindow) {

			final int[] value = new int[1];
			egl.eglGetConfigAttrib(display, eglConfig, EGL10.EGL_BUFFER_SIZE, value);
			egl.eglGetConfigAttrib(display, eglConfig, EGL10.EGL_CONFIG_ID, value);

			// Creates the surface with the default attribute list (null).
			return egl.eglCreateWindowSurface(display, eglConfig, nativeWindow, null);
		}

		@Override
		public void destroySurface(final EGL10 egl, final EGLDisplay display, final EGLSurface surface) {
			egl.eglDestroySurface(display, surface);
		}
	}
}
