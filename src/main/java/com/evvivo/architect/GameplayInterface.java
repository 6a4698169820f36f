/*
 * Calls through which the Gameplay3dView drives the core's renderer: binding to the view's native
 * pointer, surface, frame and lifecycle events, orientation and keys, and scene settings such as
 * culling, distance scaling, field of view and far clipping plane.
 */
package com.evvivo.architect;

/**
 * The core's renderer, as the {@link Gameplay3dView} drives it.
 */
interface GameplayInterface {

	void onDestroy();

	void connectNative(long nativeArchitectViewPointer);

	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	void onDrawFrame();

	void onPause();

	void onResume();

	void orientationChanged(int orientation);

	void KeyPressed(int keyCode);

	void setResourcePath(String resourcePath);

	float getCullingDistance();

	void setCullingDistance(float distance);

	void setDistanceBasedScalingParameters(float startDistance, float scaleDistance, float scaleFactor);

	void setFieldOfView(float angle);

	void setFarClippingPlane(float distance);
}
