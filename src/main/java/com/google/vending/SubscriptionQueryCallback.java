package com.google.vending;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingManager;

public final class SubscriptionQueryCallback implements PurchaseResultCallback {
    public final ArrayList products;
    public final boolean subscriptionMode;

    public SubscriptionQueryCallback(ArrayList productList, boolean isSubscription) {
        products = productList;
        subscriptionMode = isSubscription;
    }

    @Override
    public final void onProductsLoaded(List skuDetailsList) {
        BillingManager.onSkuDetailsResponse(skuDetailsList, products, subscriptionMode);
    }
}
