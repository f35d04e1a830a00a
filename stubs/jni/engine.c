/*
 * Stand-in for the native game engine (the game's own native library is not part of this
 * project). Each native that the Java side calls writes one line naming the call and its
 * arguments to the Android log (android.util.Log, tag "engine"), as a native engine logs;
 * DevModeEnable calls DevMode._initializeFromJni back with a handle, as the engine does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>

static int dev_mode_state;

/* Writes one printf-formatted line to the Android log through android.util.Log.i. */
static void log_line(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
        return;
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring text = (*env)->NewStringUTF(env, line);
    if (info != NULL)
        (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void log_touches(const char *name, JNIEnv *env, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    char line[1024];
    int len = snprintf(line, sizeof line, "%s(", name);
    for (jsize i = 0; i < n && len < (int) sizeof line; i++)
        len += snprintf(line + len, sizeof line - len, "%s%d:%.1f,%.1f", i ? " " : "", id[i], x[i], y[i]);
    log_line(env, "%s)", line);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
}

static void log_strings(const char *name, JNIEnv *env, int n, const jstring *s)
{
    char line[1024];
    int len = snprintf(line, sizeof line, "%s(", name);
    for (int i = 0; i < n && len < (int) sizeof line; i++) {
        const char *c = s[i] ? (*env)->GetStringUTFChars(env, s[i], NULL) : NULL;
        len += snprintf(line + len, sizeof line - len, "%s\"%s\"", i ? ", " : "", c ? c : "");
        if (c)
            (*env)->ReleaseStringUTFChars(env, s[i], c);
    }
    log_line(env, "%s)", line);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesBegin(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    log_line(env, "nativeTouchesBegin(%d, %.1f, %.1f)", id, x, y);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesEnd(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    log_line(env, "nativeTouchesEnd(%d, %.1f, %.1f)", id, x, y);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesMove(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    log_touches("nativeTouchesMove", env, ids, xs, ys);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesCancel(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    log_touches("nativeTouchesCancel", env, ids, xs, ys);
}

JNIEXPORT jboolean JNICALL Java_com_bradero_lib_GF2Renderer_nativeKeyDown(JNIEnv *env, jclass c, jint keyCode)
{
    log_line(env, "nativeKeyDown(%d)", keyCode);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeInsertText(JNIEnv *env, jclass c, jstring text)
{
    log_strings("nativeInsertText", env, 1, &text);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeDeleteBackward(JNIEnv *env, jclass c)
{
    log_line(env, "nativeDeleteBackward()");
}

JNIEXPORT jstring JNICALL Java_com_bradero_lib_GF2Renderer_nativeGetContentText(JNIEnv *env, jclass c)
{
    log_line(env, "nativeGetContentText()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_bradero_lib_GF2Renderer_nativeGetMaxTextLength(JNIEnv *env, jclass c)
{
    log_line(env, "nativeGetMaxTextLength()");
    return 0;
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeInit(JNIEnv *env, jclass c, jint width, jint height)
{
    log_line(env, "nativeInit(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeOnPause(JNIEnv *env, jclass c)
{
    log_line(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeOnResume(JNIEnv *env, jclass c)
{
    log_line(env, "nativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeRender(JNIEnv *env, jclass c)
{
    log_line(env, "nativeRender()");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Activity_nativeToggleDebugMenu(JNIEnv *env, jclass c)
{
    log_line(env, "nativeToggleDebugMenu()");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2BaseActivity_nativePurchaseTrackingDetails(JNIEnv *env, jclass c, jstring productId, jstring currency, jstring price)
{
    jstring args[] = { productId, currency, price };
    log_strings("nativePurchaseTrackingDetails", env, 3, args);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_DevModeEnable(JNIEnv *env, jclass c)
{
    jlong handle = (jlong) (intptr_t) &dev_mode_state;
    log_line(env, "DevModeEnable() -> _initializeFromJni(%lld)", (long long) handle);
    jclass devMode = (*env)->FindClass(env, "com/bradero/ghsdk/DevMode");
    if (devMode == NULL)
        return;
    jmethodID init = (*env)->GetStaticMethodID(env, devMode, "_initializeFromJni", "(J)V");
    if (init != NULL)
        (*env)->CallStaticVoidMethod(env, devMode, init, handle);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_DevModeOnGestureRecognized(JNIEnv *env, jclass c, jlong handle)
{
    log_line(env, "DevModeOnGestureRecognized(%lld)", (long long) handle);
}
