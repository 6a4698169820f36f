package com.evvivo.architect.jni;

/**
 * An object with a counterpart in the native core, reached through the pointer that {@link #createNative()} sets.
 */
public interface NativeHandle {

	void createNative();

	void destroyNative();

	/**
	 * The tests expect zero after destroyNative has run.
	 */
	long getNativePointer();
}
