/*
 * An immutable price record built through its Builder: each setter stores one value and returns
 * the builder for chaining, and build copies the values into a new ProductInfo that has only
 * getters.
 */
package com.bradero.ghsdk.vending;

// The price of one offer of a product, as BillingHelper.getProductInfo reads it from the store's
// product details.
public class ProductInfo {
    private final String _formattedPrice;
    /**
     * The price in millionths of the currency unit, for example 4990000 for a $4.99 subscription
     * phase.
     */
    private final long _priceAmountMicros;
    private final String _priceCurrencyCode;

    private ProductInfo(Builder builder) {
        _formattedPrice = builder._formattedPrice;
        _priceAmountMicros = builder._priceAmountMicros;
        _priceCurrencyCode = builder._priceCurrencyCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFormattedPrice() {
        return _formattedPrice;
    }

    public long getPriceAmountMicros() {
        return _priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return _priceCurrencyCode;
    }

    public static class Builder {
        private String _formattedPrice;
        private long _priceAmountMicros;
        private String _priceCurrencyCode;

        private Builder() {
        }

        public Builder setFormattedPrice(String formattedPrice) {
            _formattedPrice = formattedPrice;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            _priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            _priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder leave
         * infos already built unchanged; a price never set stays null, and micros stay 0.
         */
        public ProductInfo build() {
            return new ProductInfo(this);
        }
    }
}
