// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> _productList;

    private QueryProductDetailsParams(List<Product> productList) {
        _productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return _productList;
    }

    public static final class Builder {
        private List<Product> _productList;

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            _productList = productList;
            return this;
        }

        /**
         * The library throws IllegalArgumentException for an empty product list; this stub builds
         * with any list, null included.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(_productList);
        }
    }

    public static final class Product {
        private final String _productId;
        private final String _productType;

        private Product(String productId, String productType) {
            _productId = productId;
            _productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return _productId;
        }

        String getProductType() {
            return _productType;
        }

        public static final class Builder {
            private String _productId;
            private String _productType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                _productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                _productType = productType;
                return this;
            }

            /**
             * The library throws when the id or type was never set; this stub keeps the nulls.
             */
            public Product build() {
                return new Product(_productId, _productType);
            }
        }
    }
}
