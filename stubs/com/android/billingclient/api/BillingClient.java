// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Plays the store, answering every call at once on the caller's thread. It sells nothing: the
// products and purchases it holds are only those a caller (a test) adds with the static methods
// below, and a launched purchase flow always ends as canceled by the user.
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

    // The store: products by id, held purchases by product type.
    private static final Map<String, ProductDetails> _products = new LinkedHashMap<>();
    private static final Map<String, List<Purchase>> _purchases = new HashMap<>();

    public static synchronized void addProduct(ProductDetails product) {
        _products.put(product.getProductId(), product);
    }

    public static synchronized void addPurchase(String productType, Purchase purchase) {
        List<Purchase> list = _purchases.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            _purchases.put(productType, list);
        }
        list.add(purchase);
    }

    public static synchronized List<Purchase> getHeldPurchases(String productType) {
        List<Purchase> list = _purchases.get(productType);
        return list == null ? new ArrayList<Purchase>() : new ArrayList<>(list);
    }

    public static synchronized void resetStore() {
        _products.clear();
        _purchases.clear();
    }

    private final PurchasesUpdatedListener _listener;

    private BillingClient(PurchasesUpdatedListener listener) {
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

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(_result(BillingResponseCode.OK),
                getHeldPurchases(params.getProductType()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        boolean held = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : _purchases.values()) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase._setAcknowledged();
                        held = true;
                    }
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(
                _result(held ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean held = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : _purchases.values()) {
                Iterator<Purchase> it = list.iterator();
                while (it.hasNext()) {
                    if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                        it.remove();
                        held = true;
                    }
                }
            }
        }
        listener.onConsumeResponse(
                _result(held ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }
}
