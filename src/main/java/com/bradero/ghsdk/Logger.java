/*
 * Static wrappers that pass a tag and a message to android.util.Log at the matching level; the
 * exception form logs the exception's toString with its stack trace.
 */
package com.bradero.ghsdk;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
