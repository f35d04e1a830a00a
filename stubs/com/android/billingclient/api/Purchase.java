// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. Only what com.bradero.ghsdk.vending.BillingHelper calls; see BillingClient for the store.

package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// Carries Play's purchase JSON and its signature, and reads its fields from that JSON.
public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String _originalJson;
    private final String _signature;
    private final JSONObject _parsedJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        _originalJson = originalJson;
        _signature = signature;
        _parsedJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = _parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (_parsedJson.has("productId")) {
            skus.add(_parsedJson.optString("productId"));
        }
        return skus;
    }

    // Play's JSON says 0 for purchased and 4 for pending; anything else is unspecified here.
    public int getPurchaseState() {
        switch (_parsedJson.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getPurchaseToken() {
        return _parsedJson.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return _parsedJson.optBoolean("acknowledged", false);
    }
}
