// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails: a product's store details,
// read from the store's JSON (productId, type, price_currency_code,
// introductoryPriceAmountMicros, ...).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String originalJson;
    final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getIntroductoryPriceAmountMicros() {
        return json.optLong("introductoryPriceAmountMicros");
    }

    /** The product type; inapp when the JSON names none. */
    String type() {
        // Play Billing's public getType reads the type field as is, with no inapp fallback.
        return json.optString("type", BillingClient.SkuType.INAPP);
    }
}
