/*
 * Stand-in for the Play licensing library's licence-server client (no registry here serves it,
 * and no licence server can be reached): every check is refused as not licensed.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {

    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    // Answers on the caller's thread.
    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "no licence server: not licensed");
        callback.dontAllow(NOT_LICENSED);
    }
}
