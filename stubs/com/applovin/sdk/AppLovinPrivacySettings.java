// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (not the real library): it keeps the
// values it is given in public static fields and logs them.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static final String _tag = "AppLovin-standin";

    public static Boolean hasUserConsent;
    public static Boolean doNotSell;

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
        Log.i(_tag, "setHasUserConsent: " + value);
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
        Log.i(_tag, "setDoNotSell: " + value);
    }
}
