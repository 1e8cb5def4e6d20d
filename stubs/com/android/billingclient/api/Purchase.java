// Stand-in for Play Billing's com.android.billingclient.api.Purchase: a purchase as the store's
// JSON gives it (orderId, productId, purchaseTime, purchaseState, purchaseToken, acknowledged).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String originalJson;
    final JSONObject json;

    /**
     * Takes no signature, unlike Play Billing's public constructor, which also takes the store's
     * signature.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** The JSON's purchaseState 4 is a pending purchase; any other is purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    String token() {
        return json.optString("purchaseToken");
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The answer of BillingClient.queryPurchases. */
    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        /**
         * Takes only the list; Play Billing's PurchasesResult also holds a BillingResult with the
         * response code.
         */
        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
