package com.evvivo.tools.listener;

/**
 * Takes the {@link OrientationListener}s to tell.
 */
public interface OrientationRegisterListener {

    /**
     * In OrientationManager, a listener added twice is told twice, and one removal drops one
     * entry.
     */
    void registerListener(OrientationListener listener);

    void unregisterListener(OrientationListener listener);
}
