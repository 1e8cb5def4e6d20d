/*
 * Consume callback that, on a success response, hands the token supplied by the billing client to
 * OrderManager.acknowledgeByToken, the same step AcknowledgeListener takes. Other response codes
 * are ignored.
 */
package com.google.vending;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import unnamed.BillingManager;

public final class ConsumeListener implements ConsumeResponseListener {
    public final BillingManager manager;

    public ConsumeListener(BillingManager billingManager) {
        manager = billingManager;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) { // 0 means success
            OrderManager.acknowledgeByToken(purchaseToken);
        }
    }
}
