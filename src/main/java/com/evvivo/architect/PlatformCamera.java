/*
 * Java handle for a native camera peer: the constructor creates the native object and binds it to
 * the given architect view pointer. Frames, preview size, field of view, mirroring, landscape mode
 * and sensor values are then pushed straight to native code. release destroys the peer.
 */
package com.evvivo.architect;

import com.evvivo.architect.jni.NativeHandle;

public class PlatformCamera implements NativeHandle {
    /**
     * No Java code in this class assigns it; getNativePointer returns it as stored.
     */
    private long nativePtr;

    public PlatformCamera(long architectView) {
        this.createNative();
        setArchitectView(architectView);
    }

    public void release() {
        destroyNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    public native void Update(byte[] frame, int length);

    public native void UpdatePreviewSize(int width, int height);

    public native void UpdateHorizontalFieldOfView(float fieldOfView);

    public native void SetCameraMirrored(boolean isMirrored);

    public native void SetCameraLandscape(boolean isLandscapeMode);

    public native void SetCoreRendering(boolean isContextCreated);

    public native void updateMatrixValues(int sensorType, float sensorValue);

    public native void setSensorPositioning(boolean isDeviceLocked, boolean sensorsOnly);

    private native void setArchitectView(long architectView);

    @Override
    public long getNativePointer() {
        return nativePtr;
    }
}
