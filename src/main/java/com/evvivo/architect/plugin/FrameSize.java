package com.evvivo.architect.plugin;

/**
 * The width and height of a camera frame, in pixels.
 */
public class FrameSize {
    private final int width;
    private final int height;

    /**
     * The values are kept as given, with no check for zero or negative.
     */
    public FrameSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
