// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Plays the store, answering every call at once on the caller's thread. It sells nothing and
// holds no purchases: the products it knows are only those a caller adds with addProduct, and a
// launched purchase flow always ends as canceled by the user.
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store's catalogue: products by id.
    private static final Map<String, ProductDetails> _products = new LinkedHashMap<>();

    public static synchronized void addProduct(ProductDetails product) {
        _products.put(product.getProductId(), product);
    }

    public static synchronized void resetStore() {
        _products.clear();
    }

    private final PurchasesUpdatedListener _listener;

    protected BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener _listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    private static BillingResult _result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(_result(BillingResponseCode.OK));
    }

    // Like a started flow, the launch returns OK; the user then cancels it, so the listener hears
    // USER_CANCELED with no purchases.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (_listener != null) {
            _listener.onPurchasesUpdated(_result(BillingResponseCode.USER_CANCELED), null);
        }
        return _result(BillingResponseCode.OK);
    }

    // Answers OK with the held products that match both the id and the type asked for.
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = _products.get(product.getProductId());
                if (details != null && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(_result(BillingResponseCode.OK), found);
    }

    // It holds no purchases, so it owns nothing to acknowledge or consume.
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(_result(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(_result(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(_result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }
}
