package com.bradero.ghsdk;

import android.util.Log;

/**
 * Logs straight to android.util.Log, for code that may run before the SDK is set up.
 */
class EarlyLogger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
