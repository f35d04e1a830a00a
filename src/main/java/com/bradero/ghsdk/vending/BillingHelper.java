/*
 * Wraps the Play Billing client: it connects the client, looks up product details, starts purchase
 * flows, and checks and acknowledges purchases, caching purchases and product details in a shared
 * Inventory. initialize must run before any call that uses the client; it builds the client once
 * with this object as the purchase listener and tracks the connection state. New purchases arrive
 * through onPurchasesUpdated, which checks each RSA signature against the configured public key
 * before acknowledging the purchase and notifying the registered listener. Queries fan out per
 * product type and per product id, and CallbackResponseMultiListener counts the asynchronous
 * replies so the caller's listener fires when the last reply is in.
 */
package com.bradero.ghsdk.vending;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String _tag = "billing";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    // Null until initialize builds it; it is protected and created through _createBillingClient so
    // a subclass can supply its own client.
    protected BillingClient _billingClient;

    // Cache of purchases and product details read by getSkuDetails, resetPurchases and
    // getStoreCurrencyCode; refreshInventory merges into it rather than replacing it.
    private final Inventory _inventory = new Inventory();

    // Set only by the connection callbacks; connect uses it to skip reconnecting, and
    // resetPurchases does nothing while it is false.
    private boolean _connected = false;
    // Base64 X.509 RSA public key used by _verifyPurchase; an empty value makes every verification
    // fail.
    private String _publicKeyBase64;

    public BillingHelper(String base64PublicKey) {
        _publicKeyBase64 = base64PublicKey;
    }

    public void setBase64EncodedPublicKey(String base64PublicKey) {
        _publicKeyBase64 = base64PublicKey;
    }

    public Inventory getInventory() {
        return _inventory;
    }

    // Builds the client on the first call only, then connects; later calls reuse the same client
    // and reconnect only if needed.
    public void initialize(Context context, InitializeResponseListener listener) {
        if (_billingClient == null) {
            _billingClient = _createBillingClient(context);
        }
        connect(listener);
    }

    void connect(InitializeResponseListener listener) {
        // Already connected: reports success at once without touching the client, so the listener
        // runs on the caller's thread.
        if (_connected) {
            listener.onInitializeCompleted(true);
            return;
        }

        _billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(_tag, "connected: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onInitializeCompleted(false);
                } else {
                    _connected = true;
                    listener.onInitializeCompleted(true);
                }
            }

            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next connect call start a new connection instead of
                // answering from stale state; no listener is told about the disconnect.
                _connected = false;
            }
        });
    }

    public interface InitializeResponseListener {
        void onInitializeCompleted(boolean success);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(_tag, "onPurchaseUpdated: code=" + billingResult.getResponseCode() +
                " message=" + billingResult.getDebugMessage() + " purchases=" +
                (purchases == null ? "null" : purchases.size()));
        // A non-OK update is forwarded once with a null purchase, so listeners must handle null.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (_purchaseUpdateListener != null) {
                Log.d(_tag, "Before _purchaseUpdateListener.onPurchaseUpdatedListener " + _purchaseUpdateListener);
                _purchaseUpdateListener.onPurchaseUpdatedListener(billingResult, null);
            }
        } else if (purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(_tag, "onPurchaseUpdated: purchase=" + purchase.toString());
                Log.d(_tag, "onPurchaseUpdated: " + purchase.getOriginalJson());
                // Purchases whose signature fails are dropped here without notifying the listener.
                if (_verifyPurchase(purchase)) {
                    _handlePurchase(billingResult, purchase);
                }
            }
        }
    }

    // Public interface

    public interface PurchaseUpdatedListener {
        void onPurchaseUpdatedListener(BillingResult billingResult, Purchase purchase);
    }

    // Null until set; onPurchasesUpdated and _handlePurchase skip notification while it is null.
    PurchaseUpdatedListener _purchaseUpdateListener = null;

    public void setPurchaseUpdateListener(PurchaseUpdatedListener purchaseUpdateListener) {
        _purchaseUpdateListener = purchaseUpdateListener;
    }

    public ProductInfo getProductInfo(ProductDetails product) {
        return getProductInfo(product, 0);
    }

    // Returns price data from one offer: the single offer for one-time products, or the offer at
    // index for subscriptions. Null comes back for a null product, a type other than INAPP or
    // SUBS, missing offer data, an index at or past the offer count, or an offer with no pricing
    // phases.
    public ProductInfo getProductInfo(ProductDetails product, int index) {
        if (product == null) {
            return null;
        }
        if (product.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                    product.getOneTimePurchaseOfferDetails();
            if (offerDetails == null) {
                return null;
            }
            return ProductInfo.newBuilder()
                    .setFormattedPrice(offerDetails.getFormattedPrice())
                    .setPriceAmountMicros(offerDetails.getPriceAmountMicros())
                    .setPriceCurrencyCode(offerDetails.getPriceCurrencyCode())
                    .build();
        } else if (product.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails =
                    product.getSubscriptionOfferDetails();
            if (offerDetails == null) {
                return null;
            }
            if( index >= offerDetails.size() ) {
                return null;
            }
            ProductDetails.SubscriptionOfferDetails details = offerDetails.get(index);
            if( details == null ) {
                return null;
            }
            // With phases [trial at 0, intro at 0.99, recurring at 4.99], taking the last phase
            // reports 4.99.
            List<ProductDetails.PricingPhase> list = details
                    .getPricingPhases().getPricingPhaseList();
            if( list.size() == 0) {
                return null;
            }
            // Always use the last offer item
            ProductDetails.PricingPhase finalItem = list.get(list.size() - 1);
            return ProductInfo.newBuilder()
                    .setFormattedPrice(finalItem.getFormattedPrice())
                    .setPriceAmountMicros(finalItem.getPriceAmountMicros())
                    .setPriceCurrencyCode(finalItem.getPriceCurrencyCode())
                    .build();
        }
        return null;
    }

    public interface GetProductDetailsResponseListener {
        void onGetSkuDetailsCompleted(List<ProductDetails> products);
    }

    // Only ids not already cached are queried, each once as INAPP and once as SUBS; the reply then
    // reads every requested id back from the cache in input order and leaves out ids that still
    // lack details. Example: ids [a, b] with a cached queries only b and returns [a, b] if b was
    // found, or [a] if not. The listener is called even when the queries fail.
    public void getSkuDetails(List<String> gameSkus, GetProductDetailsResponseListener listener) {
        List<String> skusToQuery = new ArrayList<>();
        for (String sku : gameSkus) {
            if (!_inventory.hasDetails(sku)) {
                skusToQuery.add(sku);
            }
        }
        _queryDetails(_inventory, skusToQuery, new CallbackResponseListener() {
            @Override
            public void onCallbackCompleted(BillingResult billingResult) {
                List<ProductDetails> skuDetailsList = new ArrayList<>();
                for (String sku : gameSkus) {
                    if (_inventory.hasDetails(sku)) {
                        skuDetailsList.add(_inventory.getSkuDetails(sku));
                    }
                }
                if (listener != null) {
                    listener.onGetSkuDetailsCompleted(skuDetailsList);
                }
            }
        });
    }

    public List<ProductDetails> getSkuDetailsSync(List<String> gameSkus) {

        // Blocks the calling thread until the asynchronous lookup replies; the latch counts one
        // because that listener fires once.
        final CountDownLatch lock = new CountDownLatch(1);
        final List<ProductDetails> skuDetailsResponse = new ArrayList<>();

        getSkuDetails(gameSkus, new GetProductDetailsResponseListener() {
            @Override
            public void onGetSkuDetailsCompleted(List<ProductDetails> products) {
                skuDetailsResponse.addAll(products);
                lock.countDown();
            }
        });

        try {
            lock.await();
        } catch (InterruptedException e) {
            // On interruption the wait ends early and whatever has been collected so far is
            // returned.
            e.printStackTrace();
        }
        // An empty result becomes null, so callers get null rather than an empty list when nothing
        // was found.
        if( skuDetailsResponse.size() == 0) {
            return null;
        }
        else {
            return skuDetailsResponse;
        }
    }

    // Single-id form of the list lookup; returns null when the id has no details.
    public ProductDetails getSkuDetailsSync(String gameSku) {
        List<String> list = new ArrayList<>();
        list.add(gameSku);
        List<ProductDetails> details = getSkuDetailsSync(list);
        if( details==null || details.size()==0 ) {
            return null;
        }
        return details.get(0);
    }

    public BillingResult launchBillingFlow(Activity activity, ProductDetails product) {
        Log.d(_tag, "Purchase started for product " + (product!=null ? product.getProductId() : ""));
        // A null product returns an ERROR result without touching the client.
        if( product == null ) {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Invalid product").build();
        }
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams
                .ProductDetailsParams.newBuilder();
        builder.setProductDetails(product);
        // Subscriptions need an offer token; the first offer's token is used.
        if( product.getProductType().equals(BillingClient.ProductType.SUBS) ) {
            // TODO: Pick the right offer token
            String offerToken = product
                    .getSubscriptionOfferDetails().get(0).getOfferToken();
            builder.setOfferToken(offerToken);
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(builder.build());

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The result only reports whether the flow started; the purchase outcome arrives later
        // through onPurchasesUpdated.
        return _billingClient.launchBillingFlow(activity, params);
    }

    public interface RefreshInventoryResponseListener {
        void onRefreshCompleted();
    }

    public void refreshInventory(RefreshInventoryResponseListener listener) {
        // Purchases are gathered into a fresh inventory and merged into the shared one only after
        // both product types have replied; the listener runs whatever the response codes were.
        final Inventory inventory = new Inventory();
        _queryPurchases(inventory, new CallbackResponseListener() {
            @Override
            public void onCallbackCompleted(BillingResult billingResult) {
                _inventory.merge(inventory);
                listener.onRefreshCompleted();
            }
        });
    }

    public void resetPurchases() {
        if (!_connected) {
            Log.d(_tag, "BillingClient not connected");
            return;
        }

        // Consumes every cached purchase whose state is not PURCHASED; the consume callback only
        // logs, and the inventory is not updated.
        for (Purchase p : _inventory.getAllPurchases()) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken())
                        .build();
                _billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    public void onConsumeResponse(BillingResult billingResult,
                                                  String outToken) {
                        Log.d(_tag, "Purchase reset " + p.toString());
                    }
                });
            }
        }
    }

    public String getStoreCurrencyCode() {
        // Returns the currency of the first owned id that has cached details and a non-empty
        // currency code, or the empty string when none qualifies, such as before any inventory
        // refresh.
        for (String sku : _inventory.getAllOwnedSkus()) {
            if (!_inventory.hasDetails(sku)) {
                continue;
            }
            ProductInfo info = getProductInfo( _inventory.getSkuDetails(sku) );
            if( info == null ) {
                continue;
            }
            String currencyCode = info.getPriceCurrencyCode();
            if (currencyCode != null && !currencyCode.equals("")) {
                return currencyCode;
            }
        }
        return "";
    }

    protected BillingClient _createBillingClient(Context context) {
        // Registering this object as the listener routes every purchase update to
        // onPurchasesUpdated; pending purchases are enabled for one-time products.
        return BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
    }

    public static PublicKey _generatePublicKey(String encodedPublicKey) {
        try {
            // Bad Base64 input throws IllegalArgumentException from decode, and a key that does
            // not parse as an X.509 RSA key is rethrown as IllegalArgumentException;
            // _verifyPurchase catches neither.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(_tag, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    protected boolean _verifyPurchase(Purchase purchase) {

        // Checked first so an unconfigured key fails verification with a clear log instead of a
        // key-parsing error.
        if (_publicKeyBase64.isEmpty()) {
            Log.e(_tag, "Cannot verify purchase: base64-encoded public key was not specified in the GHSDK configuration");
            return false;
        }

        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // The key is parsed again on every call.
        PublicKey key = _generatePublicKey(_publicKeyBase64);

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(_tag, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(key);
            // The signature covers the exact original JSON text, converted to bytes with the
            // platform default charset.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.e(_tag, "Signature verification failed.");
                return false;
            }
            Log.d(_tag, "Purchase signature verified");
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(_tag, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(_tag, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(_tag, "Signature exception.");
        }
        // Any signature-engine exception ends here as a failed verification.
        return false;
    }

    // Private functions

    public interface CallbackResponseListener {
        void onCallbackCompleted(BillingResult billingResult);
    }

    // Counts down pending replies and forwards only the reply that brings the count to exactly
    // zero, passing on that last BillingResult and discarding earlier ones. Example: built with 2,
    // the first reply leaves 1 and is dropped, and the second reaches 0 and is forwarded. Any
    // further reply drives the count below zero and is never forwarded. Both methods are
    // synchronized so concurrent replies cannot lose a decrement.
    public static class CallbackResponseMultiListener implements CallbackResponseListener {
        private final CallbackResponseListener _listener;
        private int _pending;

        CallbackResponseMultiListener(int numPending, CallbackResponseListener listener) {
            _pending = numPending;
            _listener = listener;
        }

        /**
         * Lets a counter created with 0 be sized once the number of replies is known; it must be
         * set before any reply arrives.
         */
        public synchronized void setPending(int pending) {
            _pending = pending;
        }

        @Override
        public synchronized void onCallbackCompleted(BillingResult billingResult) {
            _pending--;
            if (_pending == 0) {
                if (_listener != null) {
                    _listener.onCallbackCompleted(billingResult);
                }
            }
        }
    }

    void _acknowledgePurchase(Purchase p, CallbackResponseListener listener) {

        // Only completed purchases can be acknowledged; any other state gets a synthetic ERROR
        // result at once.
        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (listener != null) {
                listener.onCallbackCompleted(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .setDebugMessage("Purchase is not completed").build());
            }
            return;
        } else if (!p.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();
            _billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(_tag, "Acknowledge purchase result: " +
                                billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                        if (listener != null) {
                            listener.onCallbackCompleted(billingResult);
                        }
                    }
                });
        } else {
            // Already acknowledged: reports OK immediately without a server call.
            if (listener != null) {
                listener.onCallbackCompleted(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            }
        }
    }

    void _handlePurchase(BillingResult result, Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgement starts with no listener and runs asynchronously, so the update
            // listener is notified before it completes and is not told if it fails.
            _acknowledgePurchase(purchase, null);
            if (_purchaseUpdateListener != null) {
                _purchaseUpdateListener.onPurchaseUpdatedListener(result, purchase);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases are only logged; the update listener is not notified of them here.
            Log.d(_tag, "Purchase pending");
        } else {
            Log.d(_tag, "Purchase unspecified state");
        }
    }

    protected void _queryPurchases(Inventory inventory,
                                   String skuType,
                                   CallbackResponseListener listener) {
        // Created with zero because the purchase count is unknown until the reply; error and empty
        // replies bypass it and call listener directly.
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(0, listener);
        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(skuType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        Log.d(_tag, "onQueryPurchasesResponse: code=" + billingResult.getResponseCode() +
                                " message=" + billingResult.getDebugMessage() + " purchases=" +
                                (list == null ? "null" : list.size()));

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onCallbackCompleted(billingResult);
                            }
                        } else if (list != null && list.size() != 0) {
                            // merge items
                            multiListener.setPending(list.size());
                            // Each purchase settles one pending slot: unverified purchases and
                            // ones without ids settle it directly, and the rest settle it through
                            // a nested counter once details for all their ids have replied.
                            // Example: two purchases, one with ids x and y and one unverified, set
                            // pending to 2; the unverified one leaves 1, and the detail replies
                            // for x and y bring it to 0, which fires listener.
                            for (Purchase purchase : list) {
                                Log.d(_tag, "onQueryPurchasesResponse: purchase=" + purchase.toString());
                                if (!_verifyPurchase(purchase)) {
                                    multiListener.onCallbackCompleted(billingResult);
                                    continue;
                                }
                                // Verified purchases are cached, and acknowledgement starts
                                // without waiting for it.
                                inventory.addPurchase(purchase);
                                _acknowledgePurchase(purchase, null);

                                if( purchase.getSkus().size()>0 ) {
                                    // Query details as well to get locale related data
                                    CallbackResponseMultiListener skuListener = new CallbackResponseMultiListener(purchase.getSkus().size(), multiListener);
                                    for(String sku : purchase.getSkus()) {
                                        _queryDetails(inventory, sku, skuType, skuListener);
                                    }
                                }
                                else {
                                    multiListener.onCallbackCompleted(billingResult);
                                }
                            }
                        } else {
                            // no purchases
                            if (listener != null) {
                                listener.onCallbackCompleted(billingResult);
                            }
                        }
                    }
                });
    }

    void _queryPurchases(Inventory inventory, CallbackResponseListener listener) {
        // Queries one-time products and subscriptions in parallel; the listener fires after both
        // have replied, with the result of whichever replied last.
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(2, listener);
        _queryPurchases(inventory, BillingClient.ProductType.INAPP, multiListener);
        _queryPurchases(inventory, BillingClient.ProductType.SUBS, multiListener);
    }

    // Details are added to the given inventory only on OK; the listener is called with the result
    // either way.
    protected void _queryDetails(Inventory inventory,
                                 String sku,
                                 String skuType,
                                 CallbackResponseListener listener) {
        List<QueryProductDetailsParams.Product> queryProductList = new ArrayList<>();
        queryProductList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(skuType)
            .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductList)
                .build();

        _billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onCallbackCompleted(billingResult);
                    }
                } else {
                    // merge items
                    for (ProductDetails details : list) {
                        inventory.addSkuDetails(details);
                    }
                    if (listener != null) {
                        listener.onCallbackCompleted(billingResult);
                    }
                }
            }
        });
    }

    void _queryDetails(Inventory inventory,
                       List<String> skus,
                       String skuType,
                       final CallbackResponseListener listener) {
        // An empty id list completes at once with OK, so a counter waiting on this call still gets
        // its reply.
        if (skus.size() == 0) {
            // nothing to query
            listener.onCallbackCompleted(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(skus.size(), listener);
        for (String sku : skus) {
            _queryDetails(inventory, sku, skuType, multiListener);
        }
    }

    void _queryDetails(Inventory inventory, List<String> skus, final CallbackResponseListener listener) {
        // Each id is queried under both product types, so the listener fires only after both type
        // batches have finished, each batch waiting on one reply per id.
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(2, listener);
        _queryDetails(inventory, skus, BillingClient.ProductType.INAPP, multiListener);
        _queryDetails(inventory, skus, BillingClient.ProductType.SUBS, multiListener);
    }

}
