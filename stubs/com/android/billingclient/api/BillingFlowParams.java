// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> _productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        _productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> _productDetailsParamsList;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            _productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * This stub builds with a null or empty product list unchecked, whereas Play Billing's
         * build throws IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(_productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails _productDetails;
        private final String _offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            _productDetails = productDetails;
            _offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails _productDetails;
            private String _offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                _productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                _offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(_productDetails, _offerToken);
            }
        }
    }
}
