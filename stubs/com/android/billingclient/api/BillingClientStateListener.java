// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
