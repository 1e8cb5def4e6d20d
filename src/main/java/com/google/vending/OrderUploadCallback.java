/*
 * Holds the batch given to OrderManager.uploadOrders. On success it marks exactly that batch
 * uploaded and then notifies the listener. On failure it only notifies, so those records stay
 * pending for the next uploadPendingOrders.
 */
package com.google.vending;

import java.util.ArrayList;

import unnamed.BillingManager;
import unnamed.ConfigRequestCallback;

public final class OrderUploadCallback implements ConfigRequestCallback {
    public final ArrayList orders;

    public OrderUploadCallback(ArrayList orders) {
        this.orders = orders;
    }

    @Override
    public final void onRequestFailed(int code, String msg) {
        if (BillingManager.getListener() != null) {
            BillingManager.getListener().onOrderUploadedFailed();
        }
        return;
    }

    @Override
    public final void onRequestSuccess(String data) {
        OrderManager.onOrdersUploaded(this.orders);
        if (BillingManager.getListener() != null) {
            BillingManager.getListener().onOrderUploaded();
        }
        return;
    }
}
