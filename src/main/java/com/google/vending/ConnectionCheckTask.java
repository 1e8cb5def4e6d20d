/*
 * Runs one purchase attempt for a SKU, checking preconditions in order. A manager that is not yet
 * connecting triggers connect and ends this run with no report. A pending subscription without
 * subscription support fails. Then the active network decides between launching the billing flow
 * and failing with "no network". Each failing branch reports once through reportResult with the
 * pay-failed code.
 */
package com.google.vending;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.BillingManager;

public final class ConnectionCheckTask implements Runnable {
    public final BillingManager manager;
    public final String sku;

    public ConnectionCheckTask(BillingManager billingManager, String productId) {
        manager = billingManager;
        sku = productId;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void run() {
        if (!BillingManager.isConnecting(manager)) {
            BillingManager.connect(manager);
            return;
        }
        BillingManager.reportEvent("step", "4");

        if (BillingManager.isPendingSubscriptionOf(manager) && !BillingManager.isConnectedOf(manager)) {
            BillingManager.reportResult(manager, BillingManager.getPayFailedCode(), "not support Sub");
            return;
        }

        // A missing ConnectivityManager is treated the same as having no network.
        ConnectivityManager cm = (ConnectivityManager) BillingManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            BillingManager.reportResult(manager, BillingManager.getPayFailedCode(), "no network");
            return;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The network must be both present and available; a null active network also ends in "no
        // network".
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            BillingManager.reportEvent("step", "5"); // 从这里开启购买流程
            BillingManager.launchBillingFlow(manager, sku);
            return;
        }
        BillingManager.reportResult(manager, BillingManager.getPayFailedCode(), "no network");
    }
}
