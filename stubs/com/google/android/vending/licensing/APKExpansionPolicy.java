/*
 * Stand-in for the Play licensing library (no registry here serves it): the policy that keeps
 * the expansion-file URLs a licence server sends. No server answers here, so it holds none.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
    }

    // No server answered, so there is no URL.
    public String getExpansionURL(int index) {
        return null;
    }
}
