// Stand-in for the AppsFlyer Android SDK's validation listener interface (not the real library).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
