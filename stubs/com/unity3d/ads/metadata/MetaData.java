// Stand-in for the Unity Ads SDK's MetaData (not the real library): commit() keeps the values set
// on the instance in a public static map and logs them.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final String _tag = "UnityAds-standin";

    public static final Map<String, Object> committed = new HashMap<String, Object>();

    private final Map<String, Object> _values = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        _values.put(key, value);
    }

    public void commit() {
        committed.putAll(_values);
        Log.i(_tag, "commit: " + _values);
    }
}
