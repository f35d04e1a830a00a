/*
 * Stand-in for the native game engine (the game's own native library is not part of this
 * project). Each native that the Java side calls prints one line to stderr naming the call and
 * its arguments; DevModeEnable calls DevMode._initializeFromJni back with a handle, as the
 * engine does.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static int dev_mode_state;

static void print_touches(const char *name, JNIEnv *env, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    fprintf(stderr, "[engine] %s(", name);
    for (jsize i = 0; i < n; i++)
        fprintf(stderr, "%s%d:%.1f,%.1f", i ? " " : "", id[i], x[i], y[i]);
    fprintf(stderr, ")\n");
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
}

static void print_strings(const char *name, JNIEnv *env, int n, const jstring *s)
{
    fprintf(stderr, "[engine] %s(", name);
    for (int i = 0; i < n; i++) {
        const char *c = s[i] ? (*env)->GetStringUTFChars(env, s[i], NULL) : NULL;
        fprintf(stderr, "%s\"%s\"", i ? ", " : "", c ? c : "");
        if (c)
            (*env)->ReleaseStringUTFChars(env, s[i], c);
    }
    fprintf(stderr, ")\n");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesBegin(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    fprintf(stderr, "[engine] nativeTouchesBegin(%d, %.1f, %.1f)\n", id, x, y);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesEnd(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    fprintf(stderr, "[engine] nativeTouchesEnd(%d, %.1f, %.1f)\n", id, x, y);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesMove(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    print_touches("nativeTouchesMove", env, ids, xs, ys);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeTouchesCancel(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    print_touches("nativeTouchesCancel", env, ids, xs, ys);
}

JNIEXPORT jboolean JNICALL Java_com_bradero_lib_GF2Renderer_nativeKeyDown(JNIEnv *env, jclass c, jint keyCode)
{
    fprintf(stderr, "[engine] nativeKeyDown(%d)\n", keyCode);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeInsertText(JNIEnv *env, jclass c, jstring text)
{
    print_strings("nativeInsertText", env, 1, &text);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeDeleteBackward(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeDeleteBackward()\n");
}

JNIEXPORT jstring JNICALL Java_com_bradero_lib_GF2Renderer_nativeGetContentText(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeGetContentText()\n");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_bradero_lib_GF2Renderer_nativeGetMaxTextLength(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeGetMaxTextLength()\n");
    return 0;
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeInit(JNIEnv *env, jclass c, jint width, jint height)
{
    fprintf(stderr, "[engine] nativeInit(%d, %d)\n", width, height);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeOnPause(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeOnPause()\n");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeOnResume(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeOnResume()\n");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Renderer_nativeRender(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeRender()\n");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2Activity_nativeToggleDebugMenu(JNIEnv *env, jclass c)
{
    fprintf(stderr, "[engine] nativeToggleDebugMenu()\n");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2BaseActivity_nativePurchaseTrackingDetails(JNIEnv *env, jclass c, jstring productId, jstring currency, jstring price)
{
    jstring args[] = { productId, currency, price };
    print_strings("nativePurchaseTrackingDetails", env, 3, args);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_DevModeEnable(JNIEnv *env, jclass c)
{
    jlong handle = (jlong) (intptr_t) &dev_mode_state;
    fprintf(stderr, "[engine] DevModeEnable() -> _initializeFromJni(%lld)\n", (long long) handle);
    jclass devMode = (*env)->FindClass(env, "com/bradero/ghsdk/DevMode");
    if (devMode == NULL)
        return;
    jmethodID init = (*env)->GetStaticMethodID(env, devMode, "_initializeFromJni", "(J)V");
    if (init != NULL)
        (*env)->CallStaticVoidMethod(env, devMode, init, handle);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_DevModeOnGestureRecognized(JNIEnv *env, jclass c, jlong handle)
{
    fprintf(stderr, "[engine] DevModeOnGestureRecognized(%lld)\n", (long long) handle);
}
