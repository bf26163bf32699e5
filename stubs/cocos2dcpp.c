/*
 * Stand-in for the Cocos2d-x game library libcocos2dcpp.so (the game itself is not rebuilt).
 * androidCallC, the activity's reply to native code, logs each reply as "code msg" through
 * android.util.Log under the tag "androidCallC". A null msg is logged as "null".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_lorletro_dautruonggamebai_DauTruongActivity_androidCallC(
		JNIEnv *env, jobject self, jint code, jstring msg) {
	const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "null";
	size_t size = strlen(text) + 16;
	char *line = malloc(size);
	snprintf(line, size, "%d %s", (int) code, text);
	if (msg)
		(*env)->ReleaseStringUTFChars(env, msg, text);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, v, (*env)->NewStringUTF(env, "androidCallC"),
			(*env)->NewStringUTF(env, line));
	free(line);
}
