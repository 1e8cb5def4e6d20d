/*
 * Acknowledge callback for one purchase token. On a success response it passes the token to
 * OrderManager.acknowledgeByToken, and other response codes are ignored. The token is captured at
 * construction because this callback does not receive it.
 */
package com.google.vending;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import unnamed.BillingManager;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final BillingManager manager;
    public final String purchaseToken;

    public AcknowledgeListener(BillingManager billingManager, String pToken) {
        manager = billingManager;
        purchaseToken = pToken;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) { // 0 means success
            OrderManager.acknowledgeByToken(purchaseToken);
        }
    }
}
