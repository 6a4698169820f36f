/*
 * Hosts the Android camera preview inside a FrameLayout and passes each preview frame to the
 * PlatformCamera and the registered plugins. Surface callbacks set surfaceReady and surfaceSized.
 * startPreview opens a camera only once the surface is ready and no camera is open, preferring one
 * handed in through setCamera, and then leaves further setup to the subclass's setupPreview.
 * onPreviewFrame forwards the frame data and hands the buffer back to the camera. Flash, zoom and
 * focus methods read, change and write back the open camera's Parameters, and do nothing or return
 * defaults when no camera is open. reopenCamera releases and reopens the camera and sets
 * mirrorPending so mirroring is refreshed on the next frame.
 */
package com.evvivo.architect;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.FrameSize;
import com.evvivo.architect.plugin.Plugin;
import com.evvivo.tools.services.NamedPlatformService;
import com.evvivo.tools.services.PlatformService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the camera preview. Preview frames are passed to the {@link PlatformCamera} and to the
 * registered plugins.
 */
public abstract class CameraPreviewBase extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback, NamedPlatformService {

	protected static final String TAG = CameraPreviewBase.class.getSimpleName();
	protected SurfaceHolder surfaceHolder;
	protected SurfaceView surfaceView;
	protected boolean previewing;
	/**
	 * Gates startPreview. surfaceCreated and pause set it true; surfaceDestroyed clears it.
	 */
	protected boolean surfaceReady;
	/**
	 * Set by surfaceChanged and cleared by pause.
	 */
	protected boolean surfaceSized;

	/**
	 * The open camera, or null when none is open. Every accessor below checks it except
	 * getCameraParameter.
	 */
	protected Camera camera = null;
	/**
	 * Camera supplied through setCamera. getCamera takes it in preference to opening one.
	 * startPreview clears it after taking it, and reopenCamera clears it so a fresh camera is
	 * opened.
	 */
	protected Camera pendingCamera;

	/**
	 * Chosen by setCameraParams. It is reported to platformCamera and gives the frame size handed
	 * to plugins, so it must be set before frames reach any plugin.
	 */
	protected Camera.Size previewSize;
	protected List<Camera.Size> supportedPreviewSizes;

	/**
	 * Only a local record used for change detection. openCamera reads
	 * architectView.getCurrentCamera() instead.
	 */
	private StartupConfiguration.CameraPosition cameraPosition = StartupConfiguration.CameraPosition.BACK;

	/** the camera can start even when no {@link PlatformCamera} is available */
	protected PlatformCamera platformCamera;
	/**
	 * isRunning reports true only while this is STARTED.
	 */
	protected PlatformService.State state = PlatformService.State.STOPPED;
	protected final ArchitectView architectView;
	/**
	 * Set by reopenCamera and consumed by the next onPreviewFrame.
	 */
	private boolean mirrorPending;

	/**
	 * Called right after a camera is assigned in startPreview and reopenCamera. Any exception it
	 * throws makes the caller release the camera and reset it to null.
	 */
	protected abstract void setupPreview() throws IOException;

	/**
	 * When true, the SurfaceView is not added to the layout and startPreview skips
	 * setPreviewDisplay. The flag is also passed to platformCamera.
	 */
	protected abstract boolean isCoreRendering();

	/**
	 * Together with getIdealWidth, gives the target that findClosestSize matches against the
	 * supported preview sizes.
	 */
	protected abstract int getIdealHeight();

	protected abstract int getIdealWidth();

	/**
	 * The surface is not created here; initSurfaceView has to be called before surface callbacks
	 * can arrive.
	 */
	public CameraPreviewBase(final ArchitectView architectView, final Context context) {
		super(context);
		this.architectView = architectView;
	}

	/**
	 * The holder and its callbacks are registered even under core rendering, where the SurfaceView
	 * itself is kept out of the layout.
	 */
	protected void initSurfaceView(final Context context) {
		surfaceView = new SurfaceView(context);
		if(!isCoreRendering()) {
			addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older Android versions need this surface type for camera preview; later versions set it
		// themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * hasDefault becomes true if any back-facing camera reports a sensor orientation of 270, and
	 * hasFront if any front-facing one reports 90. A device whose back camera reports 90 and front
	 * camera 270 yields false, false. This needs a non-null platformCamera, which its only caller
	 * checks first.
	 */
	private void configureSensorPositioning() {
		final int numCameras = Camera.getNumberOfCameras();
		final Camera.CameraInfo info = new Camera.CameraInfo();
		boolean hasDefault = false;
		boolean hasFront = false;

		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (info.orientation == 270) {
					hasDefault = true;
				}
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (info.orientation == 90) {
					hasFront = true;
				}
			}
		}

		platformCamera.setSensorPositioning(hasDefault, hasFront);
	}

	@Override
	public void setCameraParams(final Camera.Parameters cameraParameter) {
		// With null parameters the previous previewSize is kept.
		if ( cameraParameter != null ) {
			final int idealWidth = getIdealWidth();
			final int idealHeight = getIdealHeight();
			supportedPreviewSizes = cameraParameter.getSupportedPreviewSizes();
			previewSize = findClosestSize(supportedPreviewSizes, idealWidth, idealHeight);
		}
	}

	public void setCameraPosition(final StartupConfiguration.CameraPosition cameraPosition) {
		// Only an actual change reopens the camera; setting the current position again does
		// nothing.
		if (this.cameraPosition != cameraPosition) {
			this.cameraPosition = cameraPosition;
			reopenCamera();
		}
	}

	public StartupConfiguration.CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	@Override
	public void setPlatformCamera(final PlatformCamera platformCamera) {
		this.platformCamera = platformCamera;
	}

	@Override
	public void setFlashEnabled(final boolean enabled) {
		if (camera != null) {
			final Parameters cameraParameter = camera.getParameters();
			// A null flash mode means the camera has no flash, so nothing is changed.
			if(cameraParameter.getFlashMode() == null){
				return;
			}
			final List<String> flashModes = cameraParameter.getSupportedFlashModes();
			// Flash is changed only when torch mode is supported: torch for enabled, off
			// otherwise.
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				cameraParameter.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH :Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParameter);
			}
		}
	}

	/**
	 *
	 * Search for the {@link Camera#getParameters()}.getZoomRatios() element closest to <code>wantedZoom</code>.
	 *
	 * @param wantedZoom
	 *            the zoom level you want to set.
	 */
	@Override
	public void setZoomLevel(float wantedZoom) {
		if(camera==null){
			return;
		}
		Camera.Parameters cameraParameters = camera.getParameters();
		if(cameraParameters.isZoomSupported()){
			List<Integer> ratios = cameraParameters.getZoomRatios();
			int zoomLevel = 0;
			// A ratio wins only if its factor is below both this start value and every earlier
			// factor. When none does, index 0 is used.
			float lastZoomDiff = wantedZoom;
			for(int i=0; i<ratios.size(); i++){
				// Ratios are in hundredths, so the factor compares the ratio with wantedZoom*100
				// and is at least 1, with 1 meaning an exact match. For wantedZoom 2.0 and ratios
				// [100, 150, 200, 300], the factors are 2, 1.33, 1 and 1.5, so index 2 is chosen.
				float differentFactor = Math.max(ratios.get(i)/wantedZoom/100, 100*wantedZoom/ratios.get(i));
				if(differentFactor < lastZoomDiff){
					zoomLevel = i;
					lastZoomDiff = differentFactor;
				}
			}

			cameraParameters.setZoom(zoomLevel);
			camera.setParameters(cameraParameters);
		}
	}

	/**
	 * Closes and reopens the camera, e.g. after the camera position changed.
	 */
	@Override
	public void reopenCamera() {
		if (camera != null) {
			// The buffer callback is detached before stopping, so no frame arrives for a camera
			// that is about to be released.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			previewing = false;
			// Clearing pendingCamera makes getCamera open a camera by the current position rather
			// than reuse a supplied one.
			pendingCamera = null;
			camera.release();

			try {
				camera = getCamera();
				setupPreview();
			} catch (final Exception e) {
				if (camera != null) {
					camera.release();
				}
				camera = null;
				Log.e(TAG, "Exception on setting up Camera", e);
			}
		}
		// This runs even when no camera was open, as long as a preview size and platformCamera
		// exist.
		if ( previewSize!=null && platformCamera != null ) {
			platformCamera.UpdatePreviewSize(previewSize.width, previewSize.height);
			platformCamera.SetCoreRendering(isCoreRendering());
			platformCamera.SetCameraLandscape(DeviceUtils.isLandscape(getContext()));
			// mirroring is applied on the next preview frame
			mirrorPending = true;
		}
	}


	/**
	 * Returns the parameters of the opened camera.
	 * 
	 * @return Parameters of the opened camera.
	 */
	@Override
	public Parameters getCameraParameter() {
		// There is no null check: calling this with no open camera throws NullPointerException.
		return camera.getParameters();
	}

	@Override
	public void onResume() {

	}
	
	@Override
	public void pause() {
		
		if(isRunning()){
			stop();
		}

		previewing = false;
		surfaceSized = false;
		// Leaving surfaceReady true lets a later startPreview open a camera without waiting for
		// surfaceCreated, provided camera is null by then.
		surfaceReady = true;
	}

	@Override
	public boolean isRunning() {
		return state == PlatformService.State.STARTED;
	}

	
	/**
	 * Adds a {@link View} to this layout, on top of the views already added.
	 */
	@Override
	public void addViewToLayout(final View view) {
		this.addView(view);
	}

	protected static Camera.Size findClosestSize(final List<Camera.Size> list, final int realw, final int realh) {
		// A null list, or an empty one, yields null.
		if(list==null) {
			return null;
		}

		int bestDiff = 999999999;
		Camera.Size bestMatch = null;

		for (final Camera.Size s : list) {
			// An exact match is returned at once.
			if (s.width == realw && s.height == realh) {
				return s;
			}
			// Distance is the sum of the width and height differences. For an ideal size of
			// 1280x720, 1920x1080 scores 640+360=1000 and 960x720 scores 320, so 960x720 wins. On
			// a tie the earlier size is kept.
			final int sizediff = Math.abs(s.width - realw) + Math.abs(s.height - realh);
			if (bestMatch == null || sizediff < bestDiff) {
				bestMatch = s;
				bestDiff = sizediff;
			}
		}

		return bestMatch;
	}

	@Override
	public void setCamera(final Camera camera) {
		// Only stored; it is used the next time getCamera runs.
		pendingCamera = camera;
	}

	@Override
	public boolean applyCameraParameters(final Object cameraParameters) {
		boolean didChange = false;
		if ( previewSize!=null && platformCamera != null ) {
			platformCamera.UpdatePreviewSize(previewSize.width, previewSize.height);
			// The argument must be a Camera.Parameters, or the cast throws ClassCastException.
			final Camera.Parameters cameraParams = (Camera.Parameters)cameraParameters;
			platformCamera.UpdateHorizontalFieldOfView(cameraParams.getHorizontalViewAngle());
			platformCamera.SetCoreRendering(isCoreRendering());
			platformCamera.SetCameraLandscape(DeviceUtils.isLandscape(getContext()));
			// The image is mirrored only when the current camera is the front one.
			platformCamera.SetCameraMirrored(architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT);
			configureSensorPositioning();
			didChange = true;
		}
		// Returns false, and changes nothing, until both a preview size and platformCamera exist.
		return didChange;
	}

	/**
	 * Sets the camera's focus mode. {@link ArchitectView.CameraFocusMode#ONCE} triggers a single autofocus,
	 * {@link ArchitectView.CameraFocusMode#CONTINUOUS} uses continuous video focus.
	 *
	 * @param cameraFocusMode
	 */
	@Override
	public void setFocusMode(final ArchitectView.CameraFocusMode cameraFocusMode) {
		if(camera==null){
			return;
		}
		final Parameters cameraParameter = camera.getParameters();
		// A null or unrecognised mode falls back to auto focus. If the chosen mode is unsupported,
		// nothing is changed.
		String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

		if(cameraFocusMode == ArchitectView.CameraFocusMode.ONCE) {
			focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
		} else if(cameraFocusMode == ArchitectView.CameraFocusMode.CONTINUOUS) {
			focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		}

		if(cameraParameter.getSupportedFocusModes().contains(focusMode)) {
			try {
				cameraParameter.setFocusMode(focusMode);
				if(cameraFocusMode == ArchitectView.CameraFocusMode.ONCE){
					if (cameraParameter.getMaxNumFocusAreas()>0) {
						// Null focus areas let the driver choose where to focus.
						cameraParameter.setFocusAreas(null);
					}
					camera.setParameters(cameraParameter);
					camera.autoFocus(
						new Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								Log.i(TAG, "Autofocus Ok");
							}
						}
					);
				}
				else{
					camera.setParameters(cameraParameter);
					// Cancelling ends any autofocus run still in progress, so the continuous mode
					// takes over.
					camera.cancelAutoFocus();
				}
			} catch (Exception e) {
				// Failures from the driver are logged and the previous mode stays.
				Log.w(TAG, "Could not set focus mode" , e);
			}
	    }
    }

	@Override
	public ArchitectView.CameraFocusMode getFocusMode() {
		ArchitectView.CameraFocusMode focusModeToReturn = ArchitectView.CameraFocusMode.ONCE;
		if(camera!=null){
			final String focusMode = camera.getParameters().getFocusMode();
			// Any mode other than auto, including fixed or infinity, is reported as CONTINUOUS.
			focusModeToReturn = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ? ArchitectView.CameraFocusMode.ONCE : ArchitectView.CameraFocusMode.CONTINUOUS;
		}
		return focusModeToReturn;
	}

	/**
	 * @return the current zoom factor, 1 if no camera is open or it has no zoom.
	 */
	@Override
	public float getZoomLevel() {
		if(camera!=null){
			final Parameters cameraParameters = camera.getParameters();
			// The ratio at the current zoom index is divided by 100, so 250 gives 2.5.
			return cameraParameters.isZoomSupported() ? (float) cameraParameters.getZoomRatios().get(cameraParameters.getZoom())/100 : 1.0f;
		}
		else{
			return 1.0f;
		}
	}

	@Override
	public float getMaxZoomLevel() {
		// Starts at 1, so the result is never below 1. Without zoom support the list is empty and
		// 1 is returned.
		float maxZoom = 1f;
		if(camera!=null){
			final Parameters cameraParameters = camera.getParameters();
			final List<Integer> zoomRatios = cameraParameters.isZoomSupported() ? cameraParameters.getZoomRatios() : new ArrayList<Integer>();
			for(Integer actualZoom : zoomRatios) {
				if ((float)actualZoom/100 > maxZoom) {
					maxZoom = (float)actualZoom/100;
				}
			}
		}
		return maxZoom;
	}

	@Override
	public String[] getAvailableCameraFocusModes() {
		final ArrayList<String> focusModes = new ArrayList<String>(2);
		if(camera!=null){
			final Parameters cameraParameters = camera.getParameters();
			if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				focusModes.add(ArchitectView.CameraFocusMode.ONCE.name());
			}

			if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				focusModes.add(ArchitectView.CameraFocusMode.CONTINUOUS.name());
			}
		}

		// Only supported modes are listed; with no open camera the array is empty.
		return focusModes.toArray(new String[focusModes.size()]);
	}
	
	@Override
	public String[] getAvailableCameraPositions() {
		final ArrayList<String> cameraPositions = new ArrayList<String>(2);
        final int numCameras = Camera.getNumberOfCameras();
    	final CameraInfo info = new CameraInfo();

        // One entry is added per camera in index order, so two back cameras give BACK twice.
        for (int i = 0; i < numCameras; i++) {
        	Camera.getCameraInfo(i, info);
    		if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
    			cameraPositions.add(StartupConfiguration.CameraPosition.BACK.name());
    		}
    		
    		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
    			cameraPositions.add(StartupConfiguration.CameraPosition.FRONT.name());
    		}        
        }
        
		return cameraPositions.toArray(new String[cameraPositions.size()]);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// If a camera is already open, it is attached to the new surface before the surface is
		// marked ready.
		surfaceHolder = holder;
		try {
			if(camera!=null){
				camera.setPreviewDisplay(holder);
			}
		} catch (final IOException e) {
			Log.e(TAG, "can't start preview display", e);
			e.printStackTrace();
		}
		// Readiness is set even if attaching failed, and startPreview then opens a camera when
		// none is open.
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
		surfaceSized = true;
	}

	protected Camera getCamera() {
		return pendingCamera != null ? pendingCamera : openCamera();
	}

	@Override
	public void startPreview() {
		// Does nothing while the surface is not ready or a camera is already open.
		if (surfaceReady && camera == null) {
			try {
				camera = getCamera();
				pendingCamera = null;
				if(!isCoreRendering()) {
					camera.setPreviewDisplay(surfaceHolder);
				}
				setupPreview();
			} catch (final Exception e) {
				if (camera != null) {
					camera.release();
				}
				camera = null;
				Log.e(TAG, "Exception on setting up Camera", e);
			}
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		if ( platformCamera != null ) {
			// Runs once after each reopen, setting mirroring on both platformCamera and the view.
			if (mirrorPending) {
				platformCamera.SetCameraMirrored(architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT);
				architectView.setCameraMirroring(architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT);
				mirrorPending = false;
			}
			platformCamera.Update(data, data.length);
			final List<Plugin> plugins = architectView.getRegisteredPlugins();
			for (Plugin plugin: plugins) {
				// Each plugin gets its own Frame built from the same data array and the current
				// previewSize.
				plugin.cameraFrameAvailable(new Frame(data, new FrameSize(previewSize.width, previewSize.height)));
			}
		}
		// The buffer is handed back even when platformCamera is null, so the camera can reuse it
		// for later frames.
		this.camera.addCallbackBuffer(data);
	}
	
	Camera openCamera(){
		final StartupConfiguration.CameraPosition requestedCameraPosition = architectView.getCurrentCamera();
        final int numCameras = Camera.getNumberOfCameras();
        int cameraIndexToUse = 0;
		
        // DEFAULT, or a device with a single camera, uses index 0. Otherwise the first camera with
        // the requested facing is used, and index 0 if none matches.
        if(requestedCameraPosition!=StartupConfiguration.CameraPosition.DEFAULT && numCameras>1) {
        	// Any position other than BACK is treated as front-facing.
        	final int facingType = requestedCameraPosition == StartupConfiguration.CameraPosition.BACK ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
        	final CameraInfo info = new CameraInfo();
	        for (int i = 0; i < numCameras; i++) {
	        	Camera.getCameraInfo(i, info);
	            	if (info.facing == facingType) {
	            		cameraIndexToUse = i;
	            		break;
	            	}
	        }
        }
        
		final CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraIndexToUse, info);
		// The position recorded on the view follows the camera actually chosen, so a FRONT request
		// on a device without a front camera records the facing of camera 0.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			architectView.setCameraPositionSimple(StartupConfiguration.CameraPosition.FRONT);
		}
		else {
			architectView.setCameraPositionSimple(StartupConfiguration.CameraPosition.BACK);
		}

		// Camera.open throws a RuntimeException if the camera cannot be opened; startPreview and
		// reopenCamera catch it.
		return Camera.open(cameraIndexToUse);
	}

	@Override
	public String getName() {
		return "camera";
	}

	@Override
	public View getView() {
		return this;
	}
}
