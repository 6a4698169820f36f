/*
 * Java handle for native plugin management: it creates a native peer, builds native plugin
 * handles, optionally from a jar directory, and registers them or a single Java Plugin with the
 * core.
 */
package com.evvivo.architect;

import com.evvivo.architect.jni.NativeHandle;
import com.evvivo.architect.plugin.Plugin;

public class PluginManager implements NativeHandle {
    private long nativePtr;
    public PluginManager() {
        createNative();
        // Until connectNative is called, the native side holds this manager's own pointer in the
        // place of an architect view pointer.
        setNativeArchitectView(this.getNativePointer());
    }


    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    public native long[] createNativePlugins();

    public native long[] createNativePlugins(String pathToJarDirectory);

    public native boolean registerNativePluginsInCore(long [] nativePlugins);


    public void connectNative(long architectView) {
        setNativeArchitectView(architectView);
    }

    private native void setNativeArchitectView(long architectView);

    @Override
    public long getNativePointer() {
        return nativePtr;
    }


    public native boolean registerPluginInCore(Plugin plugin);
}
