/*
 * Robolectric tests of BillingHelper against a store the test controls: TestStore answers purchase
 * queries, acknowledgements and consumptions at once, and products come from
 * BillingClient.addProduct. Each test gets a new RSA key pair whose public half is the helper's
 * key, so purchases made by sign pass verification, while altered JSON or other signatures fail.
 * Assertions read the inventory, the skus queried for details, the purchases passed to the update
 * listener, and the tokens the store acknowledged or consumed.
 */
package com.bradero.ghsdk.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.PricingPhases;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    // The test's own store: it holds the test's purchases by product type, answers purchase
    // queries with them and records the tokens it acknowledges and consumes.
    static class TestStore extends BillingClient {
        /**
         * Filled by hold; each query gets a copy of the list for its product type, or an empty
         * list for a type with none.
         */
        final Map<String, List<Purchase>> purchases = new HashMap<>();
        final List<String> acknowledged = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * The helper's connection listener, kept so a test can report a disconnect through it.
         */
        BillingClientStateListener connection;

        TestStore(PurchasesUpdatedListener listener) {
            super(listener);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            connection = listener;
            super.startConnection(listener);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // The answer arrives before queryPurchasesAsync returns, so the helper's work on it is
            // finished by the time the test asserts.
            listener.onQueryPurchasesResponse(ok(),
                    new ArrayList<>(purchases.getOrDefault(params.getProductType(), new ArrayList<>())));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // The token is recorded first, then OK is reported, so every acknowledgement succeeds
            // for the helper.
            acknowledged.add(params.getPurchaseToken());
            listener.onAcknowledgePurchaseResponse(ok());
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // The consume answer carries OK and the same token it was given.
            consumed.add(params.getPurchaseToken());
            listener.onConsumeResponse(ok(), params.getPurchaseToken());
        }
    }

    private KeyPair _keys;
    private TestStore _store;
    private BillingHelper _helper;
    /**
     * In query order, with repeats kept.
     */
    private final List<String> _queried = new ArrayList<>();
    /**
     * Each listener call kept as a result and purchase pair.
     */
    private final List<Object[]> _heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BillingClient.resetStore();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair for each test; the public key's X.509 encoding, in Base64 without
        // line breaks, is what the helper verifies signatures with.
        generator.initialize(1024);
        _keys = generator.generateKeyPair();
        _helper = helper(Base64.encodeToString(_keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    // A helper on the test's store, recording each sku it asks the store about and each purchase
    // it passes on.
    private BillingHelper helper(String publicKey) {
        // Passing this to TestStore works because the helper is the PurchasesUpdatedListener the
        // store reports to; each call also replaces _store.
        BillingHelper helper = new BillingHelper(publicKey) {
            @Override
            protected BillingClient _createBillingClient(Context context) {
                return _store = new TestStore(this);
            }

            @Override
            protected void _queryDetails(Inventory inventory, String sku, String skuType,
                                         CallbackResponseListener listener) {
                _queried.add(sku);
                super._queryDetails(inventory, sku, skuType, listener);
            }
        };
        // Set on every helper built here, the empty-key one included, so each test reads passed-on
        // purchases from _heard.
        helper.setPurchaseUpdateListener((result, purchase) -> _heard.add(new Object[]{result, purchase}));
        return helper;
    }

    private boolean connect(BillingHelper helper) {
        boolean[] connected = {false};
        // connected is read as soon as initialize returns, so this is true only if the callback
        // reported success before then.
        helper.initialize(RuntimeEnvironment.getApplication(), success -> connected[0] = success);
        return connected[0];
    }

    private static ProductDetails inapp(String id, String price, long micros, String currency) {
        return new ProductDetails(id, new ProductDetails.OneTimePurchaseOfferDetails(price, micros, currency));
    }

    private static ProductDetails subs(String id, PricingPhase... phases) {
        // A subscription with one offer, named after the id with -offer added, whose pricing
        // phases are the ones given, in order.
        return new ProductDetails(id, Collections.singletonList(
                new SubscriptionOfferDetails(id + "-offer", new PricingPhases(Arrays.asList(phases)))));
    }

    private String sign(String json) throws Exception {
        // SHA1withRSA over the JSON's bytes in the default charset, in Base64 without line breaks.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(_keys.getPrivate());
        signer.update(json.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    // Play's JSON: purchaseState 0 is purchased, 4 pending.
    private static String json(String productId, int state, String token) {
        return "{\"productIds\":[\"" + productId + "\"],\"purchaseState\":" + state +
                ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
    }

    private Purchase held(String type, String productId, int state, String token) throws Exception {
        String json = json(productId, state, token);
        // The purchase carries exactly the signed JSON, so it verifies, and it is stored under its
        // type.
        return hold(type, new Purchase(json, sign(json)));
    }

    private Purchase hold(String type, Purchase purchase) {
        _store.purchases.computeIfAbsent(type, t -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    @Test
    public void initializeConnects() {
        assertTrue(connect(_helper));
        // A second initialize on the same helper also reports success.
        assertTrue(connect(_helper));
    }

    @Test
    public void getSkuDetailsQueriesOnlyUncachedSkusInCallersOrder() {
        connect(_helper);
        ProductDetails cached = inapp("coins", "$1.00", 1000000, "USD");
        // coins is already in the inventory before the call, so it must never be queried.
        _helper.getInventory().addSkuDetails(cached);
        BillingClient.addProduct(inapp("gems", "$2.00", 2000000, "USD"));
        BillingClient.addProduct(subs("vip", new PricingPhase("$5.00", 5000000, "USD")));
        List<List<ProductDetails>> answers = new ArrayList<>();

        _helper.getSkuDetails(Arrays.asList("vip", "unknown", "coins", "gems"), answers::add);

        // Two passes over the uncached skus, each in the caller's order: vip, unknown, gems, then
        // the same three again.
        assertEquals(Arrays.asList("vip", "unknown", "gems", "vip", "unknown", "gems"), _queried);
        List<ProductDetails> products = answers.get(0);
        // unknown has no product and is left out; the rest keep the caller's order: vip, the
        // cached coins object itself, then gems.
        assertEquals(3, products.size());
        assertEquals("vip", products.get(0).getProductId());
        assertSame(cached, products.get(1));
        assertEquals("gems", products.get(2).getProductId());
        assertEquals("gems", _helper.getSkuDetailsSync("gems").getProductId());
        assertNull(_helper.getSkuDetailsSync(Collections.singletonList("unknown")));
    }

    @Test
    public void getProductInfoForOneTimeAndSubscriptionOffers() {
        ProductInfo one = _helper.getProductInfo(inapp("gems", "€2,00", 2000000, "EUR"));
        assertEquals("€2,00", one.getFormattedPrice());
        assertEquals(2000000, one.getPriceAmountMicros());
        assertEquals("EUR", one.getPriceCurrencyCode());

        // A free phase followed by a paid one: the info carries the $4.99 phase at 4990000 micros.
        ProductDetails vip = subs("vip", new PricingPhase("Free", 0, "USD"),
                new PricingPhase("$4.99", 4990000, "USD"));
        ProductInfo sub = _helper.getProductInfo(vip);
        assertEquals("$4.99", sub.getFormattedPrice());
        assertEquals(4990000, sub.getPriceAmountMicros());
        // vip has one offer, and asking with 1 gives null; null details also give null.
        assertNull(_helper.getProductInfo(vip, 1));
        assertNull(_helper.getProductInfo(null));
    }

    @Test
    public void launchBillingFlowIsUnpaid() {
        connect(_helper);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null details give ERROR and never reach the listener.
        assertEquals(BillingResponseCode.ERROR, _helper.launchBillingFlow(activity, null).getResponseCode());
        assertTrue(_heard.isEmpty());

        ProductDetails vip = subs("vip", new PricingPhase("$5.00", 5000000, "USD"));
        // With real details the launch reports OK, and the listener hears once: USER_CANCELED with
        // no purchase.
        assertEquals(BillingResponseCode.OK, _helper.launchBillingFlow(activity, vip).getResponseCode());
        assertEquals(1, _heard.size());
        assertEquals(BillingResponseCode.USER_CANCELED, ((BillingResult) _heard.get(0)[0]).getResponseCode());
        assertNull(_heard.get(0)[1]);
    }

    @Test
    public void verifiedPurchaseReachesListenerAndIsAcknowledged() throws Exception {
        connect(_helper);
        Purchase purchase = held(ProductType.INAPP, "gems", 0, "t1");

        _helper.onPurchasesUpdated(ok(), Collections.singletonList(purchase));

        assertEquals(1, _heard.size());
        assertSame(purchase, _heard.get(0)[1]);
        // The verified purchase object itself reaches the listener, and its token t1 is
        // acknowledged once.
        assertEquals(Collections.singletonList("t1"), _store.acknowledged);
    }

    @Test
    public void tamperedPurchaseIsDropped() throws Exception {
        connect(_helper);
        Purchase signed = held(ProductType.INAPP, "gems", 0, "t1");
        // Replacing gems with gold in the JSON while keeping the old signature makes verification
        // fail.
        Purchase tampered = new Purchase(signed.getOriginalJson().replace("gems", "gold"), signed.getSignature());
        hold(ProductType.INAPP, tampered);

        _helper.onPurchasesUpdated(ok(), Collections.singletonList(tampered));

        assertTrue(_heard.isEmpty());
        assertTrue(_store.acknowledged.isEmpty());
    }

    @Test
    public void refreshInventoryMergesBothTypesWithDetails() throws Exception {
        connect(_helper);
        BillingClient.addProduct(inapp("gems", "$2.00", 2000000, "USD"));
        BillingClient.addProduct(subs("vip", new PricingPhase("$5.00", 5000000, "USD")));
        Purchase gems = held(ProductType.INAPP, "gems", 0, "t1");
        Purchase vip = held(ProductType.SUBS, "vip", 0, "t2");
        // t3's signature was not made with the test key, so it must be dropped.
        hold(ProductType.INAPP, new Purchase(json("gold", 0, "t3"), "AAAA"));
        int[] refreshed = {0};

        _helper.refreshInventory(() -> refreshed[0]++);

        // The callback runs once for the whole refresh, not once per product type.
        assertEquals(1, refreshed[0]);
        Inventory inventory = _helper.getInventory();
        // In-app purchases come before subscriptions, and only the two verified purchases are
        // kept; both have details and are acknowledged, t1 then t2.
        assertEquals(Arrays.asList(gems, vip), inventory.getAllPurchases());
        assertEquals(Arrays.asList("gems", "vip"), inventory.getAllOwnedSkus());
        assertTrue(inventory.hasDetails("gems"));
        assertTrue(inventory.hasDetails("vip"));
        assertEquals(Arrays.asList("t1", "t2"), _store.acknowledged);
    }

    @Test
    public void resetPurchasesConsumesOnlyPurchasesNotPurchased() throws Exception {
        connect(_helper);
        held(ProductType.INAPP, "gems", 0, "t1");
        held(ProductType.INAPP, "gold", 4, "t2");
        _helper.refreshInventory(() -> { });

        _helper.resetPurchases();

        // Only t2, whose state is not purchased, is consumed; t1 is left alone.
        assertEquals(Collections.singletonList("t2"), _store.consumed);
    }

    @Test
    public void resetPurchasesDoesNothingWhileDisconnected() throws Exception {
        connect(_helper);
        held(ProductType.INAPP, "gold", 4, "t2");
        _helper.refreshInventory(() -> { });
        // The disconnect goes through the listener the store kept from startConnection.
        _store.connection.onBillingServiceDisconnected();

        _helper.resetPurchases();

        // Once disconnected, resetPurchases consumes nothing, not even t2.
        assertTrue(_store.consumed.isEmpty());
    }

    @Test
    public void storeCurrencyCodeComesFromOwnedSkusWithDetails() throws Exception {
        connect(_helper);
        // With no owned skus the currency code is empty.
        assertEquals("", _helper.getStoreCurrencyCode());
        BillingClient.addProduct(inapp("gems", "€2,00", 2000000, "EUR"));
        held(ProductType.INAPP, "nodetails", 0, "t1");
        held(ProductType.INAPP, "gems", 0, "t2");
        _helper.refreshInventory(() -> { });
        // nodetails is owned but has no product details, so the code comes from gems: EUR.
        assertEquals("EUR", _helper.getStoreCurrencyCode());
    }

    @Test
    public void emptyKeyRejectsEveryPurchase() throws Exception {
        BillingHelper helper = helper("");
        // Connecting still succeeds with this key.
        assertTrue(connect(helper));
        Purchase purchase = held(ProductType.INAPP, "gems", 0, "t1");
        helper.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        helper.refreshInventory(() -> { });
        assertTrue(_heard.isEmpty());
        // Neither the update path nor a refresh passes the signed purchase on or keeps it in the
        // inventory.
        assertTrue(helper.getInventory().getAllPurchases().isEmpty());
    }
}
