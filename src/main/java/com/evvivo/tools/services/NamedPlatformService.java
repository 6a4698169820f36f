/*
 * Adds camera controls to a name-addressed PlatformService: opening and reopening the camera and
 * its parameters, flash, zoom, focus, the lists of focus modes and positions, the preview, its
 * orientation and the view showing it.
 */
package com.evvivo.tools.services;

import android.hardware.Camera;
import android.view.View;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.PlatformCamera;

/**
 * The camera service: a {@link PlatformService} that shows the camera's preview in its view and hands its frames on.
 */
public interface NamedPlatformService extends PlatformService {

    void setCameraParams(Camera.Parameters cameraParameter);

    void setPlatformCamera(PlatformCamera platformCamera);

    void setFlashEnabled(boolean enabled);

    void setZoomLevel(float wantedZoom);

    float getZoomLevel();

    float getMaxZoomLevel();

    void reopenCamera();

    Camera.Parameters getCameraParameter();

    void pause();

    boolean isRunning();

    void addViewToLayout(View view);

    void setCamera(Camera camera);

    /**
     * CameraPreview calls it with the Camera.Parameters once the preview is set up, and again on
     * each orientation change while previewing.
     */
    boolean applyCameraParameters(Object cameraParameters);

    void setFocusMode(ArchitectView.CameraFocusMode cameraFocusMode);

    ArchitectView.CameraFocusMode getFocusMode();

    String[] getAvailableCameraFocusModes();

    String[] getAvailableCameraPositions();

    void startPreview();

    void onOrientationChanged(int orientation);

    View getView();
}
