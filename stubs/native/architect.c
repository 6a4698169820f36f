/*
 * Stand-in for libarchitect, the native core of Evvivo Architect (renderer and tracker), which is not here.
 * Each Java object with a native side gets a handle in its field nativePtr, that keeps the values it is given;
 * a getter returns the value kept. It renders and tracks nothing, and checks nothing, the key included.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	jlong architectView;
	jint features, width, height, orientation;
	jfloat cullingDistance, farClippingPlane, fieldOfView;
	jboolean mirrored, landscape, coreRendering, displayMode3d;
	jfloat alignment[16];
	jdouble latitude, longitude, altitude;
	jfloat accuracy;
	jlong time;
} Core;

static jfieldID pointerField(JNIEnv *env, jobject obj) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativePtr", "J");
}

static Core *core(JNIEnv *env, jobject obj) {
	return (Core *) (intptr_t) (*env)->GetLongField(env, obj, pointerField(env, obj));
}

#define FN(cls, name) JNIEXPORT JNICALL Java_com_evvivo_architect_##cls##_##name
#define HANDLE(cls) \
	void FN(cls, createNative)(JNIEnv *env, jobject obj) { \
		(*env)->SetLongField(env, obj, pointerField(env, obj), (jlong) (intptr_t) calloc(1, sizeof(Core))); \
	} \
	void FN(cls, destroyNative)(JNIEnv *env, jobject obj) { \
		free(core(env, obj)); \
		(*env)->SetLongField(env, obj, pointerField(env, obj), 0); \
	}
#define CONNECT(cls, name) void FN(cls, name)(JNIEnv *env, jobject obj, jlong view) { core(env, obj)->architectView = view; }
#define KEEP(cls, name, type, field) void FN(cls, name)(JNIEnv *env, jobject obj, type value) { core(env, obj)->field = value; }
#define NOTHING(cls, name) void FN(cls, name)(JNIEnv *env, jobject obj) { }

HANDLE(ArchitectView)
HANDLE(Gameplay)
HANDLE(PlatformCamera)
HANDLE(PluginManager)
HANDLE(SensorService)
HANDLE(ServiceManager)

CONNECT(Gameplay, setNativeArchitectView)
CONNECT(PlatformCamera, setArchitectView)
CONNECT(PluginManager, setNativeArchitectView)
CONNECT(SensorService, setNativeArchitectView)
CONNECT(ServiceManager, setNativeArchitectView)

void FN(ArchitectView, configureCore)(JNIEnv *env, jobject obj, jstring key, jint features, jstring origin) {
	core(env, obj)->features = features;
}
KEEP(ArchitectView, setCameraMirroring, jboolean, mirrored)
KEEP(ArchitectView, setDisplayMode3dInCore, jboolean, displayMode3d)

NOTHING(Gameplay, onSurfaceCreated)
NOTHING(Gameplay, onDrawFrame)
NOTHING(Gameplay, onPause)
NOTHING(Gameplay, onResume)
void FN(Gameplay, onSurfaceChanged)(JNIEnv *env, jobject obj, jint width, jint height) {
	core(env, obj)->width = width;
	core(env, obj)->height = height;
}
KEEP(Gameplay, orientationChanged, jint, orientation)
void FN(Gameplay, setResourcePath)(JNIEnv *env, jobject obj, jstring path) { }
jfloat FN(Gameplay, getCullingDistance)(JNIEnv *env, jobject obj) { return core(env, obj)->cullingDistance; }
KEEP(Gameplay, setCullingDistance, jfloat, cullingDistance)
KEEP(Gameplay, setFieldOfView, jfloat, fieldOfView)
KEEP(Gameplay, setFarClippingPlane, jfloat, farClippingPlane)

void FN(PlatformCamera, Update)(JNIEnv *env, jobject obj, jbyteArray frame, jint length) { }
void FN(PlatformCamera, UpdatePreviewSize)(JNIEnv *env, jobject obj, jint width, jint height) {
	core(env, obj)->width = width;
	core(env, obj)->height = height;
}
KEEP(PlatformCamera, UpdateHorizontalFieldOfView, jfloat, fieldOfView)
KEEP(PlatformCamera, SetCameraMirrored, jboolean, mirrored)
KEEP(PlatformCamera, SetCameraLandscape, jboolean, landscape)
KEEP(PlatformCamera, SetCoreRendering, jboolean, coreRendering)
void FN(PlatformCamera, setSensorPositioning)(JNIEnv *env, jobject obj, jboolean isDeviceLocked, jboolean sensorsOnly) { }

/* no native plugins are found: an empty list, which the core accepts */
jlongArray FN(PluginManager, createNativePlugins__)(JNIEnv *env, jobject obj) { return (*env)->NewLongArray(env, 0); }
jboolean FN(PluginManager, registerNativePluginsInCore)(JNIEnv *env, jobject obj, jlongArray plugins) { return JNI_TRUE; }
jboolean FN(PluginManager, registerPluginInCore)(JNIEnv *env, jobject obj, jobject plugin) { return JNI_TRUE; }

void FN(SensorService, setLocation)(JNIEnv *env, jobject obj, jdouble latitude, jdouble longitude, jdouble altitude,
		jstring provider, jfloat accuracy, jlong time) {
	Core *c = core(env, obj);
	c->latitude = latitude;
	c->longitude = longitude;
	c->altitude = altitude;
	c->accuracy = accuracy;
	c->time = time;
}
void FN(SensorService, setLocationAltitudeUnknown)(JNIEnv *env, jobject obj, jdouble latitude, jdouble longitude,
		jstring provider, jfloat accuracy, jlong time) {
	Java_com_evvivo_architect_SensorService_setLocation(env, obj, latitude, longitude, 0, provider, accuracy, time);
}

void FN(ServiceManager, platformServiceStarted)(JNIEnv *env, jobject obj, jstring name) { }
void FN(ServiceManager, platformServiceFailed)(JNIEnv *env, jobject obj, jstring name, jstring error) { }
void FN(ServiceManager, setOrientationMatrix)(JNIEnv *env, jobject obj, jfloatArray matrix) {
	(*env)->GetFloatArrayRegion(env, matrix, 0, 16, core(env, obj)->alignment);
}
