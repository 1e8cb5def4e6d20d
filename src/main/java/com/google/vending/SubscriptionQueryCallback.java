/*
 * Subscription counterpart of InAppQueryCallback with an identical body. Both query kinds end in
 * the same onSkuDetailsResponse call, each carrying its own list and flag.
 */
package com.google.vending;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingManager;

public final class SubscriptionQueryCallback implements PurchaseResultCallback {
    public final ArrayList skuDetailsJsonList;
    public final boolean configRequest;

    public SubscriptionQueryCallback(ArrayList skuDetailsJsonList, boolean isConfigRequest) {
        this.skuDetailsJsonList = skuDetailsJsonList;
        configRequest = isConfigRequest;
    }

    @Override
    public final void onProductsLoaded(List skuDetailsList) {
        BillingManager.onSkuDetailsResponse(skuDetailsList, skuDetailsJsonList, configRequest);
    }
}
