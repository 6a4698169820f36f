/*
 * Java counterpart of a native object. The constructor creates the native side at once, and
 * onDestroy destroys it. Most methods are native, so lifecycle, rendering, input and scene
 * settings go straight to native code. connectNative links this object to a native view pointer,
 * so it belongs after construction.
 */
package com.evvivo.architect;

import android.content.Context;

import com.evvivo.architect.jni.NativeHandle;

class Gameplay implements GameplayInterface, NativeHandle {

	private final Context context;
	/**
	 * No Java code here assigns this; getNativePointer returns whatever value it holds.
	 */
	private long nativePtr;

	public Gameplay(Context context) {
		this.context = context;
		createNative();
	}

	@Override
	public void onDestroy() {
		destroyNative();
	}

	@Override
	public void connectNative(long nativeArchitectViewPointer) {
		setNativeArchitectView(nativeArchitectViewPointer);
	}

	@Override
	public long getNativePointer() {
		return nativePtr;
	}

	@Override
	public native void createNative();

	@Override
	public native void destroyNative();

	@Override
	public native void onSurfaceCreated();

	@Override
	public native void onSurfaceChanged(int width, int height);

	@Override
	public native void onDrawFrame();

	@Override
	public native void onPause();

	@Override
	public native void onResume();

	private native void setNativeArchitectView(long nativePtr);

	@Override
	public native void orientationChanged(int orientation);

	@Override
	public native void KeyPressed(int keyCode);

	private native void SetTouch(float currentX, final float currentY, final boolean withSlide);

	@Override
	public native void setResourcePath(String resourcePath);

	@Override
	public native float getCullingDistance();

	@Override
	public native void setCullingDistance(float distance);

	@Override
	public native void setDistanceBasedScalingParameters(float startDistance, float scaleDistance, float scaleFactor);

	@Override
	public native void setFieldOfView(float angle);

	@Override
	public native void setFarClippingPlane(float distance);

}
