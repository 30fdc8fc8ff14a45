/*
 * Stand-in for the native NEON detector libdetector.so: DeviceHasNeon reports its call (see
 * report.h) and answers whether this library was built with NEON.
 */
#include "report.h"

JNIEXPORT jboolean JNICALL Java_com_pelvero_jni_loader_ZeDetector_DeviceHasNeon(JNIEnv *env, jobject self) {
	report(env, "DeviceHasNeon", NULL);
#if defined(__ARM_NEON) || defined(__ARM_NEON__)
	return JNI_TRUE;
#else
	return JNI_FALSE;
#endif
}
