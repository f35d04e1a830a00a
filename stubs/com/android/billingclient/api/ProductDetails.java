// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import java.util.List;

// Built with its constructors, for a caller (a test) to add to the store.
public final class ProductDetails {
    private final String _productId;
    private final String _productType;
    private final OneTimePurchaseOfferDetails _oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> _subscriptionOfferDetails;

    // A one-time product (ProductType.INAPP).
    public ProductDetails(String productId, OneTimePurchaseOfferDetails offerDetails) {
        this(productId, BillingClient.ProductType.INAPP, offerDetails, null);
    }

    // A subscription (ProductType.SUBS).
    public ProductDetails(String productId, List<SubscriptionOfferDetails> offerDetails) {
        this(productId, BillingClient.ProductType.SUBS, null, offerDetails);
    }

    /**
     * Unlike the library, where ProductDetails is only built from Play's JSON, this public
     * constructor takes the type and both offer parts as given, with no check that they agree, so
     * a caller can make an INAPP product that carries subscription offers.
     */
    public ProductDetails(String productId, String productType,
                          OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
                          List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        _productId = productId;
        _productType = productType;
        _oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        _subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return _productId;
    }

    public String getProductType() {
        return _productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return _oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return _subscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String _formattedPrice;
        private final long _priceAmountMicros;
        private final String _priceCurrencyCode;

        public OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros,
                                           String priceCurrencyCode) {
            _formattedPrice = formattedPrice;
            _priceAmountMicros = priceAmountMicros;
            _priceCurrencyCode = priceCurrencyCode;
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
    }

    /**
     * Unlike the library's class, this one has no base plan id, offer id or offer tags, only the
     * offer token and the pricing phases.
     */
    public static final class SubscriptionOfferDetails {
        private final String _offerToken;
        private final PricingPhases _pricingPhases;

        public SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            _offerToken = offerToken;
            _pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return _offerToken;
        }

        public PricingPhases getPricingPhases() {
            return _pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> _pricingPhaseList;

        public PricingPhases(List<PricingPhase> pricingPhaseList) {
            _pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return _pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String _formattedPrice;
        private final long _priceAmountMicros;
        private final String _priceCurrencyCode;

        public PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            _formattedPrice = formattedPrice;
            _priceAmountMicros = priceAmountMicros;
            _priceCurrencyCode = priceCurrencyCode;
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
    }
}
