/*
 * Stand-in for the game's native engine, libLookOut, which the real game ships; no game is in
 * it. Each native that the Java side calls writes one line, its name and its arguments, to
 * android.util.Log under the tag "LookOut", so that tries and tests see what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_telrivan_dodge_android_jni_JNI_##name

/* The engine's way back to Java, as makeNativeCall hands it over. */
static jobject listener;

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "LookOut"),
			(*env)->NewStringUTF(env, line));
}

static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

NATIVE(init)(JNIEnv *env, jobject c, jint width, jint height, jint type, jobject context)
{
	say(env, "init %d %d %d", width, height, type);
}

NATIVE(loadAM)(JNIEnv *env, jobject c, jobject assets, jstring path)
{
	char p[512];
	say(env, "loadAM %s", utf(env, path, p, sizeof p));
}

NATIVE(ClearAll)(JNIEnv *env, jobject c) { say(env, "ClearAll"); }
NATIVE(ClearGL)(JNIEnv *env, jobject c) { say(env, "ClearGL"); }
NATIVE(backButtonPressed)(JNIEnv *env, jobject c) { say(env, "backButtonPressed"); }
NATIVE(pauseSounds)(JNIEnv *env, jobject c) { say(env, "pauseSounds"); }
NATIVE(continueSounds)(JNIEnv *env, jobject c) { say(env, "continueSounds"); }

NATIVE(TouchBegan__III)(JNIEnv *env, jobject c, jint id, jint x, jint y) { say(env, "TouchBegan %d %d %d", id, x, y); }
NATIVE(TouchMoved__III)(JNIEnv *env, jobject c, jint id, jint x, jint y) { say(env, "TouchMoved %d %d %d", id, x, y); }
NATIVE(TouchEnded__III)(JNIEnv *env, jobject c, jint id, jint x, jint y) { say(env, "TouchEnded %d %d %d", id, x, y); }

NATIVE(gfRender__F)(JNIEnv *env, jobject c, jfloat delta) { say(env, "gfRender %.4f", delta); }

NATIVE(SetGravityVector)(JNIEnv *env, jobject c, jfloat x, jfloat y, jfloat z)
{
	say(env, "SetGravityVector %.2f %.2f %.2f", x, y, z);
}

NATIVE(makeNativeCall)(JNIEnv *env, jobject self, jobject calls)
{
	if (listener != NULL)
		(*env)->DeleteGlobalRef(env, listener);
	listener = (*env)->NewGlobalRef(env, calls);
	say(env, "makeNativeCall");
}

static void say_strings(JNIEnv *env, const char *name, jstring first, jstring second)
{
	char a[512], b[512];
	say(env, "%s %s %s", name, utf(env, first, a, sizeof a), utf(env, second, b, sizeof b));
}

NATIVE(puchaseSuccessCallback__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring sku, jstring id)
{
	say_strings(env, "puchaseSuccessCallback", sku, id);
}

NATIVE(puchaseFailCallback__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring sku, jstring id)
{
	say_strings(env, "puchaseFailCallback", sku, id);
}

NATIVE(registerUserSucceded)(JNIEnv *env, jobject self, jstring userId, jstring email)
{
	say_strings(env, "registerUserSucceded", userId, email);
}

static void say_string(JNIEnv *env, const char *name, jstring s)
{
	char a[1024];
	say(env, "%s %s", name, utf(env, s, a, sizeof a));
}

NATIVE(achievementReportSucceeded)(JNIEnv *env, jobject self, jstring id) { say_string(env, "achievementReportSucceeded", id); }
NATIVE(productsInfoInfoRecieved)(JNIEnv *env, jobject self, jstring list) { say_string(env, "productsInfoInfoRecieved", list); }
NATIVE(successLogin)(JNIEnv *env, jobject self, jstring id) { say_string(env, "successLogin", id); }
