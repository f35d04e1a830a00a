/*
 * Drives the native game from the GL render thread and holds back native start-up until the
 * expansion data is in place. On the first surface, onSurfaceCreated hands control to the
 * activity's rendererInitialized; doNativeInit runs later, on a recreated surface or from
 * onDrawFrame once the activity reports downloadingDone. The static initialized flag gates every
 * touch, key, text and lifecycle call, so input before start-up is dropped, and onDrawFrame paces
 * frames by sleeping toward animationInterval.
 */
package com.bradero.lib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GF2Renderer implements GLSurfaceView.Renderer {

    /**
     * Static size handed to nativeInit; 100 by 100 until setScreenWidthAndHeight is called.
     */
    public static int screenWidth = 100;

    public static int screenHeight = 100;

    /**
     * Target frame period in nanoseconds, one sixtieth of a second; setAnimationInterval takes
     * seconds, so 0.02 gives 20000000.
     */
    private static long animationInterval = 16666666L;

    private final static long NANOSECONDSPERSECOND = 1000000000L;
    private final static long NANOSECONDSPERMILLISECOND = 1000000;
    /**
     * Static, so it outlives a renderer or surface; after start-up a new surface goes straight to
     * doNativeInit.
     */
    private static boolean initialized = false;

    /**
     * Makes ndkGameInitialized run only once, even though nativeInit runs again each time the
     * surface is recreated.
     */
    private static boolean downloadedAndinitialized = false;

    private long last;

    private GF2BaseActivity mActivity = null;

    public GF2Renderer(GF2BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!initialized) {
            mActivity.rendererInitialized(gl);
        } else {
            doNativeInit();
        }
        last = System.nanoTime();
    }

    private void doNativeInit() {
        Log.d( "GF2Renderer", "doNativeInit" );
        nativeInit(screenWidth, screenHeight);
        if (!downloadedAndinitialized) {
            mActivity.ndkGameInitialized();
            downloadedAndinitialized = true;
        }
        initialized = true;
    }

    public void setScreenWidthAndHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d( "GF2Renderer", "onSurfaceChanged" );
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if( initialized ) {
            nativeRender();
        }
        else if (mActivity.downloadingDone) {
            doNativeInit();
            nativeRender();
        }

        long now = System.nanoTime();
        long interval = now - last;
        if ((interval) < animationInterval) {
            try {
                // Sleeps twice the remaining time: a 6.67 ms frame against the 16.67 ms target
                // sleeps 20 ms. now is taken before the sleep, so the sleep counts toward the next
                // interval.
                Thread.sleep(((animationInterval - interval) * 2) / NANOSECONDSPERMILLISECOND);
            } catch (Exception e) {}
        }
        last = now;
    }

    public void handleActionDown(int id, float x, float y) {
        if (initialized) {
            nativeTouchesBegin(id, x, y);
        }
    }

    public void handleActionUp(int id, float x, float y) {
        if (initialized) {
            nativeTouchesEnd(id, x, y);
        }
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
        if (initialized) {
            nativeTouchesCancel(ids, xs, ys);
        }
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
        if (initialized) {
            nativeTouchesMove(ids, xs, ys);
        }
    }

    public void handleOnPause() {
        if (initialized) {
            nativeOnPause();
        }
    }

    public void handleOnResume() {
        if (initialized) {
            nativeOnResume();
        }
    }

    public static void setAnimationInterval(double interval) {
        animationInterval = (long) (interval * NANOSECONDSPERSECOND);
    }


    public void handleKeyDown(final int keyCode) {
        if (initialized) {
            GF2Renderer.nativeKeyDown(keyCode);
        }
    }


    public void handleInsertText(final String insertText) {
        if (initialized) {
            GF2Renderer.nativeInsertText(insertText);
        }
    }


    public void handleDeleteBackward() {
        if (initialized) {
            GF2Renderer.nativeDeleteBackward();
        }
    }


    /**
     * Before start-up this returns an empty string, and getMaxTextLength returns 0, without
     * calling native code.
     */
    public String getContentText() {
        if (initialized) {
            return nativeGetContentText();
        }
        return "";
    }


    public int getMaxTextLength() {
        if (initialized) {
            return nativeGetMaxTextLength();
        }
        return 0;
    }



    private static native void nativeTouchesBegin(final int id, final float x, final float y);

    private static native void nativeTouchesEnd(final int id, final float x, final float y);

    private static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);

    private static native void nativeTouchesCancel(final int[] id, final float[] x, final float[] y);

    private static native boolean nativeKeyDown(final int keyCode);

    private static native void nativeInsertText(final String text);

    private static native void nativeDeleteBackward();

    private static native String nativeGetContentText();

    private static native int nativeGetMaxTextLength();

    public static native void nativeInit(final int width, final int height);

    private static native void nativeOnPause();

    private static native void nativeOnResume();

    private static native void nativeRender();
}
