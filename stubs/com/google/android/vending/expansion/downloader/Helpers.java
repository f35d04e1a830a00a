/*
 * Stand-in for the Play expansion-file downloader library's Helpers (no registry here serves
 * it): a small working replacement for the two calls the engine makes.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    // The app's folder for expansion files: Android/obb/<package> on the shared storage.
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }
}
