// Stand-in for the IronSource SDK's IronSource class (not the real library): it keeps the values
// it is given in public static fields and logs them.
package com.ironsource.mediationsdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static final String _tag = "IronSource-standin";

    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<String, String>();

    public static void setConsent(boolean value) {
        consent = value;
        Log.i(_tag, "setConsent: " + value);
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
        Log.i(_tag, "setMetaData: " + key + "=" + value);
    }
}
