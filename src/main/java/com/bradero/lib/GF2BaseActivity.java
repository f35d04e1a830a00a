package com.bradero.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base activity of the engine: holds the running activity, the main-thread handler and the GL
 * view, and checks for the game data once the renderer has a surface.
 */
public abstract class GF2BaseActivity extends Activity {

    public static final String TAG = "[GH] GF2BaseActivity";

    // Hands each message to the running activity's handleMessage on the main thread.
    public static Handler handler = null;

    public static WeakReference<GF2BaseActivity> mainActivity = new WeakReference<GF2BaseActivity>(null);

    // Folder of the game data file, set by the subclass before onCreate.
    protected static String externalFilesDir = null;

    // Set once the game data is there; the renderer then starts the native game.
    public volatile boolean downloadingDone = false;

    // Name of the game data file, set by the game's activity.
    protected String m_DataFileName = null;

    protected GF2GLSurfaceView m_GLView = null;

    static {
        System.loadLibrary("game");
    }

    protected static native void nativePurchaseTrackingDetails(String productId, String currency, String price);

    protected abstract boolean gameCircleIsConnected();

    protected abstract boolean gameCircleIsInitialized();

    protected abstract void postStartSignIn();

    protected abstract void postStartSignOut();

    public static String getExternalFilesDir() {
        return externalFilesDir;
    }

    public static void terminateProcess() {
        GF2BaseActivity activity = mainActivity.get();
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = new WeakReference<GF2BaseActivity>(this);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GF2BaseActivity activity = mainActivity.get();
                if (activity != null) {
                    activity.handleMessage(msg);
                }
            }
        };

        m_GLView = new GF2GLSurfaceView(this);
        m_GLView.setGF2Renderer(new GF2Renderer(this));
        setContentView(m_GLView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_GLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_GLView.onResume();
    }

    protected void handleMessage(Message msg) {
        Log.d(TAG, "unhandled message " + msg.what);
    }

    // Called by the renderer when it first has a surface.
    public void rendererInitialized(GL10 gl) {
        if (new File(externalFilesDir, m_DataFileName).exists()) {
            Log.d(TAG, "game data found");
            downloadingDone = true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            });
        }
    }

    // Fetches the game data; the subclass that downloads it overrides this.
    protected void startDownload() {
    }

    // Called on the GL thread once the native game is initialized.
    public void ndkGameInitialized() {
        Log.d(TAG, "ndkGameInitialized");
    }

    public String getStoreID() {
        return getString(R.string.store_id);
    }

    public boolean interstitialPresent() {
        return false;
    }

    protected void showYesNoMessage(int which) {
        int message;
        switch (which) {
            case GF2Activity.HANDLER_SHOW_NO_WIFI:
                message = R.string.text_no_wifi;
                break;
            case GF2Activity.HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE:
                message = R.string.text_not_enough_space;
                break;
            case GF2Activity.HANDLER_SHOW_NOT_MOUNTED:
                message = R.string.text_not_mounted;
                break;
            default:
                message = R.string.text_no_connection;
                break;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    startDownload();
                } else {
                    terminateProcess();
                }
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(getString(message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_retry), dialogClickListener)
                .setNegativeButton(getString(R.string.text_quit), dialogClickListener)
                .show();
    }
}
