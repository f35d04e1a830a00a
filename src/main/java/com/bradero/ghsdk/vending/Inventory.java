package com.bradero.ghsdk.vending;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Product details by product id and purchases by purchase token, as BillingHelper gathers them.
// Billing callbacks fill it while the game may read it from another thread (getSkuDetailsSync
// waits off the callback thread), so each method holds the inventory's lock.
public class Inventory {
    private final Map<String, ProductDetails> _skuDetails = new HashMap<>();
    private final Map<String, Purchase> _purchases = new LinkedHashMap<>();

    public synchronized void addSkuDetails(ProductDetails details) {
        _skuDetails.put(details.getProductId(), details);
    }

    public synchronized boolean hasDetails(String sku) {
        return _skuDetails.containsKey(sku);
    }

    // null when the sku has no details.
    public synchronized ProductDetails getSkuDetails(String sku) {
        return _skuDetails.get(sku);
    }

    // A purchase seen again (same token) replaces the earlier one.
    public synchronized void addPurchase(Purchase purchase) {
        _purchases.put(purchase.getPurchaseToken(), purchase);
    }

    public synchronized List<Purchase> getAllPurchases() {
        return new ArrayList<>(_purchases.values());
    }

    // The skus of all held purchases, each once, in the order the purchases were added.
    public synchronized List<String> getAllOwnedSkus() {
        Set<String> skus = new LinkedHashSet<>();
        for (Purchase purchase : _purchases.values()) {
            skus.addAll(purchase.getSkus());
        }
        return new ArrayList<>(skus);
    }

    // Adds the other inventory's details and purchases; its entries replace this one's on the
    // same key. Nothing is removed.
    public void merge(Inventory other) {
        Map<String, ProductDetails> details;
        Map<String, Purchase> purchases;
        synchronized (other) {
            details = new HashMap<>(other._skuDetails);
            purchases = new LinkedHashMap<>(other._purchases);
        }
        synchronized (this) {
            _skuDetails.putAll(details);
            _purchases.putAll(purchases);
        }
    }
}
