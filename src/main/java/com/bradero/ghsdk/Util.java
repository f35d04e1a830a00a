package com.bradero.ghsdk;

import android.app.Activity;

import com.bradero.lib.GF2BaseActivity;

public class Util {

    /**
     * The running game activity, or null when none is held.
     */
    public static Activity getMainActivity() {
        return GF2BaseActivity.mainActivity.get();
    }
}
