/*
 * Part of the stand-in for the game's native library (the real one is not part of this project):
 * every native call is reported through android.util.Log.i with tag "game" as
 * "<method name>" or "<method name> <argument>".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, jstring arg) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring message = (*env)->NewStringUTF(env, name);
	if (arg != NULL) {
		jclass string = (*env)->FindClass(env, "java/lang/String");
		jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
		message = (*env)->CallObjectMethod(env, message, concat, (*env)->NewStringUTF(env, " "));
		message = (*env)->CallObjectMethod(env, message, concat, arg);
	}
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), message);
}

static void reportInt(JNIEnv *env, const char *name, jint value) {
	char text[16];
	snprintf(text, sizeof text, "%d", (int) value);
	report(env, name, (*env)->NewStringUTF(env, text));
}

static void reportBytes(JNIEnv *env, const char *name, jbyteArray bytes) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
	report(env, name, (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8")));
}
