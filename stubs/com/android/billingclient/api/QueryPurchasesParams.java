// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String _productType;

    private QueryPurchasesParams(String productType) {
        _productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return _productType;
    }

    public static final class Builder {
        private String _productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            _productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(_productType);
        }
    }
}
