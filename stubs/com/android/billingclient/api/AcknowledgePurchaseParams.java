// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private final String _purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        _purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public static final class Builder {
        private String _purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            _purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(_purchaseToken);
        }
    }
}
