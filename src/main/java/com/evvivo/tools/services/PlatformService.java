package com.evvivo.tools.services;

/**
 * A service of the platform that the core starts, stops and invokes by its name.
 */
public interface PlatformService {

    enum State {
        STARTED, STOPPED
    }

    boolean start();

    void stop();

    void destroy();

    boolean isStarted();

    void onPause();

    void onResume();

    /**
     * Whether the call was taken. The camera service always returns true.
     */
    boolean invoke(Object args);

    /**
     * The name by which the core starts, stops and invokes it, such as "sensors_proxy".
     */
    String getName();
}
