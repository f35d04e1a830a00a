// Stand-in for the DT Exchange (Fyber) SDK's InneractiveAdManager (not the real library): it keeps
// the values it is given in public static fields and logs them.
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public class InneractiveAdManager {
    private static final String _tag = "InneractiveAdManager-standin";

    public static Boolean gdprConsent;
    public static String gdprConsentString;
    public static String usPrivacyString;
    public static Boolean lgpdConsent;

    public static void setGdprConsent(boolean value) {
        gdprConsent = value;
        Log.i(_tag, "setGdprConsent: " + value);
    }

    public static void setGdprConsentString(String value) {
        gdprConsentString = value;
        Log.i(_tag, "setGdprConsentString: " + value);
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
        Log.i(_tag, "setUSPrivacyString: " + value);
    }

    public static void setLgpdConsent(boolean value) {
        lgpdConsent = value;
        Log.i(_tag, "setLgpdConsent: " + value);
    }
}
