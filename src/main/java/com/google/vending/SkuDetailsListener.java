/*
 * Adapts the billing library's SKU details response to a PurchaseResultCallback. The BillingResult
 * is not inspected: the list is forwarded as is, whatever the response code, and a non-null
 * callback is required.
 */
package com.google.vending;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import unnamed.BillingManager;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingManager manager;
    public final PurchaseResultCallback callback;

    public SkuDetailsListener(BillingManager billingManager, PurchaseResultCallback skuCallback) {
        manager = billingManager;
        callback = skuCallback;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        callback.onProductsLoaded(list);
    }
}
