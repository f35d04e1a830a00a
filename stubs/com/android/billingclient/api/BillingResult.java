// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

public final class BillingResult {
    private final int _responseCode;
    private final String _debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        _responseCode = responseCode;
        _debugMessage = debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public String getDebugMessage() {
        return _debugMessage;
    }

    public static final class Builder {
        private int _responseCode;
        private String _debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            _responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            _debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(_responseCode, _debugMessage);
        }
    }
}
