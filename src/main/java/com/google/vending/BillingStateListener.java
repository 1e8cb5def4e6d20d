/*
 * Reacts to the Play Billing client connection. On setup success it records subscription support
 * through setConnected. On setup failure or disconnection it calls resetConnecting on the manager.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import unnamed.BillingManager;

public final class BillingStateListener implements BillingClientStateListener {
    public final BillingManager manager;

    public BillingStateListener(BillingManager billingManager) {
        manager = billingManager;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // The flag is first set false and raised to true only when
        // isFeatureSupported("subscriptions") returns OK, so an unsupported result leaves it
        // false.
        if (billingResult.getResponseCode() == BillingClient.ResponseCode.OK) {
            BillingManager.setConnected(manager, false);
            try {
                BillingResult response = BillingManager.getClient(manager).isFeatureSupported("subscriptions");
                if (response.getResponseCode() == BillingClient.ResponseCode.OK) {
                    BillingManager.setConnected(manager, true);
                }
            } catch (Exception e) {
                if (BillingManager.getPendingSku(manager) != null) {
                    BillingManager.reportResult(manager, BillingManager.getPayFailedCode(), "not connect pay");
                }
            }
        } else {
            BillingManager.resetConnecting(manager);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // On disconnect the client is cleared before the connecting state is reset.
        BillingManager.clearBillingClient(manager);
        BillingManager.resetConnecting(manager);
    }
}
