/*
 * Stand-in for the Xamarin.Android runtime's side of the two Java callable wrappers: the n_* natives that hand
 * each call to the managed (C#) peer. No Mono runtime and no managed peer are here: each call is taken and ends.
 */
#include <jni.h>

#define FN(cls, name) JNIEXPORT JNICALL Java_mono_com_evvivo_tools_listener_##cls##_n_1##name

void FN(OrientationListenerImplementor, onAbsoluteDeviceOrientationChanged)(JNIEnv *env, jobject obj, jint orientation) { }
void FN(OrientationListenerImplementor, onCompassAccuracyChanged)(JNIEnv *env, jobject obj, jint accuracy) { }
void FN(OrientationListenerImplementor, onDeviceAlignmentChanged)(JNIEnv *env, jobject obj, jfloatArray matrix, jfloat confidence) { }
void FN(OrientationListenerImplementor, onRelativeDeviceOrientationChanged)(JNIEnv *env, jobject obj, jint orientation) { }
void FN(OrientationRegisterListenerImplementor, registerListener)(JNIEnv *env, jobject obj, jobject listener) { }
void FN(OrientationRegisterListenerImplementor, unregisterListener)(JNIEnv *env, jobject obj, jobject listener) { }
