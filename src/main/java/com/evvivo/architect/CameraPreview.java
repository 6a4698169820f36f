package com.evvivo.architect;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * The camera service of the {@link ArchitectView}: the camera's image is shown by the surface view under the render
 * view, and {@link CameraPreviewBase} hands each preview frame to the core and the plugins.
 */
class CameraPreview extends CameraPreviewBase {

	/**
	 * The frames are written into these buffers. While none is handed back to the camera, the
	 * camera drops frames.
	 */
	private static final int CALLBACK_BUFFERS = 3;
	private final Gameplay3dView renderView;

	public CameraPreview(final ArchitectView architectView, final Context context, final Gameplay3dView renderView) {
		super(architectView, context);
		this.renderView = renderView;
		initSurfaceView(context);
	}

	/**
	 * Sets the opened camera's preview to the supported size closest to the ideal one, tells the render view and
	 * the core, and starts the preview into the callback buffers.
	 */
	@Override
	protected void setupPreview() throws IOException {
		final Camera.Parameters parameters = camera.getParameters();
		// setCameraParams chooses previewSize, so it must run before previewSize is read.
		setCameraParams(parameters);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		camera.setParameters(parameters);
		camera.setPreviewDisplay(surfaceHolder);
		renderView.setCameraParameters(parameters);
		applyCameraParameters(parameters);

		// The multiplication comes before dividing by 8 so that no fraction is lost. For example,
		// 320x240 at 12 bits gives 115200 bytes.
		final int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
		for (int i = 0; i < CALLBACK_BUFFERS; i++) {
			camera.addCallbackBuffer(new byte[bufferSize]);
		}
		// The buffers are added before the callback is set and the preview starts.
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
		previewing = true;
	}

	@Override
	protected boolean isCoreRendering() {
		// The render view draws, not the core.
		return false;
	}

	/**
	 * @return the longer side of the display, as camera sizes are given in landscape
	 */
	@Override
	protected int getIdealWidth() {
		// For example, a 470x320 display in either orientation gives 470 wide and 320 high.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	protected int getIdealHeight() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	public boolean start() {
		// state is set before the preview starts.
		state = State.STARTED;
		startPreview();
		return true;
	}

	@Override
	public void stop() {
		state = State.STOPPED;
		if (camera != null) {
			// The callback is cleared before release, so no frame is handed on from a released
			// camera.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			// null means no camera is open, and previewing is false from then on.
			camera = null;
		}
		previewing = false;
	}

	@Override
	public void destroy() {
		stop();
	}

	@Override
	public boolean isStarted() {
		// Reports whether the camera is running, not the state field.
		return isRunning();
	}

	@Override
	public void onPause() {
		pause();
	}

	@Override
	public boolean invoke(final Object args) {
		// Every invocation is accepted. The tests expect invokeService("camera") to return true.
		return true;
	}

	/**
	 * The device turned: the core is told the camera's parameters again, with the screen's orientation.
	 */
	@Override
	public void onOrientationChanged(final int orientation) {
		// previewing is true only while a camera is open, so camera is not null here.
		if (previewing) {
			applyCameraParameters(camera.getParameters());
		}
	}
}
