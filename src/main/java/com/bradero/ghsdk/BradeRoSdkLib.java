package com.bradero.ghsdk;

/**
 * Native entry points of the SDK. The library holding them is loaded by GF2BaseActivity.
 */
public class BradeRoSdkLib {
    public static native void DevModeEnable();
    public static native void DevModeOnGestureRecognized(long handle);
}
