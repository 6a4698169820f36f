package com.evvivo.architect.plugin;

/**
 * A Java plugin, registered with the {@link com.evvivo.architect.ArchitectView}, that gets every camera frame.
 */
public interface Plugin {

    /**
     * Called once for each preview frame. The frame holds the camera's own buffer.
     */
    void cameraFrameAvailable(Frame frame);
}
