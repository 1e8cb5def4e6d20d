/*
 * Handles Play Billing purchase updates. For each purchased item it finds the matching
 * ProductItem, first among BillingManager's pending purchases by payId and then in ProductCatalog.
 * It removes that item from the pending map, wraps the purchase JSON into a developer payload,
 * stores and uploads the order, and reports success. Pending and unknown purchase states are
 * reported per purchase, while a non-OK response is reported once as cancelled or failed. Results
 * go to BillingManager.getInstance() rather than the held manager.
 */
package com.google.vending;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.BillingManager;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public final BillingManager manager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        manager = billingManager;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, @Nullable List list) {
        // Response code 0 is OK and 1 is user-cancelled in the billing library. An OK response
        // with a null list falls through to the final branch and reports "pay_code:0".
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = (Purchase) list.get(i);

                // Purchase state 1 is PURCHASED and 2 is PENDING in the billing library.
                if (purchase.getPurchaseState() == 1) {
                    BillingManager.reportEvent("step", "7"); // 开始买单成功
                    // devPayload starts as the raw purchase JSON and is replaced only when a
                    // product is matched. If parsing or lookup throws, the raw JSON is stored and
                    // reported.
                    String devPayload = purchase.getOriginalJson();
                    ProductItem info = null;

                    try {
                        String p_id = new JSONObject(devPayload).getString("productId");
                        String pendingKey;
                        // The pending map is keyed by shop item id while the match is on payId, so
                        // the loop scans entries until the first one whose payId equals the
                        // purchase's productId.
                        for (Iterator iter = BillingManager.getPendingPurchases().keySet().iterator(); iter.hasNext(); ) {
                            pendingKey = (String) iter.next();
                            ProductItem item = (ProductItem) BillingManager.getPendingPurchases().get(pendingKey);

                            if (p_id.equals(item.payId)) {
                                info = item;
                                break;
                            }
                        }

                        if (info == null) {
                            info = ProductCatalog.findProductByPayId(p_id);
                        }

                        if (info != null) {
                            // The containsKey check skips removal when nothing is pending under
                            // that shop item id, such as for some catalog matches.
                            if (BillingManager.getPendingPurchases().containsKey(info.shopItemId)) {
                                BillingManager.getPendingPurchases().remove(info.shopItemId);
                            }
                            devPayload = OrderManager.buildDeveloperPayload(info, devPayload);
                        }
                    } catch (Exception e) {
                    }

                    // A null result from addOrder skips the upload, the success report and
                    // onPurchaseSuccess for this purchase.
                    PurchaseRecord newOrder = OrderManager.addOrder(devPayload);
                    if (newOrder != null) {
                        // The new order is uploaded alone, in a one-element list.
                        ArrayList tmp = new ArrayList(1);
                        tmp.add(newOrder);
                        OrderManager.uploadOrders(BillingManager.getContext(), tmp);
                        BillingManager.reportResult(BillingManager.getInstance(), BillingManager.getPaySuccessCode(), devPayload);

                        // info is still null here when no product matched.
                        BillingManager.onPurchaseSuccess(info);
                    }
                } else if (purchase.getPurchaseState() == 2) {
                    BillingManager.reportResult(BillingManager.getInstance(), BillingManager.getPayErrorCode(), "PendingOrderId:" + purchase.getOrderId());
                } else {
                    BillingManager.reportResult(BillingManager.getInstance(), BillingManager.getPayFailedCode(), "code:UNSPECIFIED_STATE");
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            BillingManager.reportResult(BillingManager.getInstance(), BillingManager.getPayCanceledCode(), "code:" + billingResult.getDebugMessage());
        } else {
            BillingManager.reportResult(BillingManager.getInstance(), BillingManager.getPayFailedCode(), "pay_code:" + billingResult.getResponseCode());
        }
    }

}
