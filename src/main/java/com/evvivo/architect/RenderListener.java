package com.evvivo.architect;

/**
 * Told by the render service when its surface is created, when its view changes and after each frame drawn.
 */
interface RenderListener {

    void onSurfaceCreated();

    void onViewChanged();

    /**
     * Called after every frame, so work done here slows every frame.
     */
    void onFrameDrawn();
}
