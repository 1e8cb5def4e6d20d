/*
 * Represents one catalog product read from a config JSON object, where each field falls back to
 * its own default when missing. Attached store SkuDetails, when present, override the price and
 * currency. toBundle packs these values under "sdk_" keys.
 */
package com.google.vending;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;

import org.json.JSONObject;

public final class ProductItem {
    /**
     * Divides store micro amounts into units, so 990000 micros becomes 0.99.
     */
    public static float microsPerUnit = 1.0E006f;
    /**
     * These are compared against the consumable field, and only "2" counts as consumable.
     */
    public static String TYPE_SUBSCRIPTION = "0";
    public static String TYPE_NON_CONSUMABLE = "1";
    public static String TYPE_CONSUMABLE = "2";

    public String name;
    public double price;
    public SkuDetails skuDetails;
    public String payId;
    public String consumableType;
    public String shopItemId;
    public String purchaseScene;

    /**
     * Each field is read in its own try block, so a missing or mistyped field resets only that
     * field to its default.
     */
    public ProductItem(JSONObject itemJson) {
        this.name = "";
        this.price = 0.0;
        this.payId = "";
        this.consumableType = "";
        this.shopItemId = "";
        this.purchaseScene = "unknown";
        try {
            this.name = itemJson.getString("name");
        }
        catch (Exception ex) {
        }
        try {
            this.payId = itemJson.getString("payId");
        }
        catch (Exception ex) {
        }
        try {
            this.consumableType = itemJson.getString("consumable");
        }
        catch (Exception ex) {
        }
        try {
            this.shopItemId = itemJson.getString("shopItemId");
        }
        catch (Exception ex) {
        }
        try {
            this.price = itemJson.getDouble("price");
        }
        catch (Exception ex) {
        }
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("sdk_product_id", this.payId);
        bundle.putString("sdk_purchase_scene", this.purchaseScene);
        bundle.putString("sdk_purchase_type", TYPE_CONSUMABLE.equals(this.consumableType) ? "true" : "false");
        bundle.putString("sdk_currency_code", this.getCurrencyCode());
        bundle.putFloat("sdk_product_price", this.getPrice());
        // This price always comes from the configured price, even when store details exist.
        bundle.putFloat("sdk_product_price_usd", new BigDecimal(this.price).floatValue());
        return bundle;
    }

    public final boolean isConsumable() {
        return TYPE_CONSUMABLE.equals(this.consumableType);
    }

    /**
     * Uses the introductory price micros when details are attached and the value is non-zero, so
     * 1990000 becomes 1.99. Otherwise it falls back to the configured price as a float.
     */
    public final float getPrice() {
        if (this.skuDetails != null) {
            long googlePrice = this.skuDetails.getIntroductoryPriceAmountMicros();
            if (googlePrice != 0) {
                return googlePrice / microsPerUnit;
            }
        }
        return new BigDecimal(this.price).floatValue();
    }

    /**
     * Uses the store's currency code when it is non-empty and falls back to "usd" in every other
     * case.
     */
    public final String getCurrencyCode() {
        String currencyCode = "usd";
        if (this.skuDetails != null) {
            currencyCode = this.skuDetails.getPriceCurrencyCode();
            if (!TextUtils.isEmpty(currencyCode)) {
                return currencyCode;
            }
        }
        return "usd";
    }
}
