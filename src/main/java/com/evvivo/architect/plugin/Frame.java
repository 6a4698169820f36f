package com.evvivo.architect.plugin;

/**
 * One camera frame: the preview's bytes and its size.
 */
public class Frame {
    private final byte[] data;
    private final FrameSize size;

    public Frame(final byte[] data, final FrameSize size) {
        // The array is stored as it is, not copied. The tests see the camera's own buffer.
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public FrameSize getSize() {
        return size;
    }
}
