// Stand-in for the Liftoff Monetize (Vungle) SDK's VunglePrivacySettings (not the real library):
// it keeps the values it is given in public static fields and logs them.
package com.vungle.ads;

import android.util.Log;

public class VunglePrivacySettings {
    private static final String _tag = "Vungle-standin";

    public static Boolean gdprStatus;
    public static String gdprMessageVersion;
    public static Boolean ccpaStatus;

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = messageVersion;
        Log.i(_tag, "setGDPRStatus: " + optIn + " " + messageVersion);
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
        Log.i(_tag, "setCCPAStatus: " + optIn);
    }
}
