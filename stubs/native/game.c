/*
 * Stand-in for the game's native library libgame.so: each native method of the Java side reports
 * its call (see report.h); nativeCheckARM answers whether this library was built for ARM.
 */
#include "report.h"

#define STRING_CALL(cls, name) \
	JNIEXPORT void JNICALL Java_com_pelvero_##cls##_##name(JNIEnv *env, jobject self, jstring arg) { report(env, #name, arg); }
#define INT_CALL(cls, name) \
	JNIEXPORT void JNICALL Java_com_pelvero_##cls##_##name(JNIEnv *env, jobject self, jint arg) { reportInt(env, #name, arg); }
#define BYTES_CALL(cls, name) \
	JNIEXPORT void JNICALL Java_com_pelvero_##cls##_##name(JNIEnv *env, jobject self, jbyteArray arg) { reportBytes(env, #name, arg); }
#define PLAIN_CALL(cls, name) \
	JNIEXPORT void JNICALL Java_com_pelvero_##cls##_##name(JNIEnv *env, jobject self) { report(env, #name, NULL); }

JNIEXPORT jboolean JNICALL Java_com_pelvero_utils_UtilsHelper_nativeCheckARM(JNIEnv *env, jclass cls) {
	report(env, "nativeCheckARM", NULL);
#if defined(__arm__) || defined(__aarch64__)
	return JNI_TRUE;
#else
	return JNI_FALSE;
#endif
}

STRING_CALL(utils_UtilsHelper, nativeSetBrand)
STRING_CALL(utils_UtilsHelper, nativeSetDeviceID)
STRING_CALL(utils_UtilsHelper, nativeSetDeviceModel)
STRING_CALL(utils_UtilsHelper, nativeSetOSVersion)
INT_CALL(utils_UtilsHelper, nativeSetNetworkStatus)
INT_CALL(utils_UtilsHelper, nativeSetScreenOrientation)

PLAIN_CALL(jni_notification_PushNotificationCenter, nativePushNotification)

STRING_CALL(jni_Sensor_GYSensor, sensorNotify)

BYTES_CALL(view_textinput_TextInputJNIListener, nativeTextInputInsertText)
PLAIN_CALL(view_textinput_TextInputJNIListener, nativeTextInputDeleteBackward)
BYTES_CALL(view_textinput_TextInputJNIListener, nativeTextInputReplaceText)
INT_CALL(view_textinput_TextInputJNIListener, nativeSetKeyboardStatus)

STRING_CALL(usersystem_UserSystemCallback, nativeLoginCallback)
STRING_CALL(usersystem_UserSystemCallback, nativeLogoutCallback)
STRING_CALL(usersystem_UserSystemCallback, nativePurchaseCallback)
STRING_CALL(usersystem_UserSystemCallback, nativeExtraCallback)
STRING_CALL(usersystem_UserSystemCallback, nativeInitCallback)
