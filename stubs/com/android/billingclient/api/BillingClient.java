// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (the Billing 3/4 calls
// the app makes). The store is there (setup succeeds, subscriptions are supported) but sells
// nothing: it lists no product details and no owned purchases, and a launched flow comes back
// user-canceled, unless a test's own call (setSkuDetails, setPurchases, setNextFlowPaid) says
// otherwise. A paid flow's purchase is then owned until it is consumed. Consume and acknowledge
// answer OK. Like Play Billing, it answers its listeners on the main thread; the store is reached
// through the connection, so details queried before startConnection are answered once it is
// called.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final List<SkuDetails> storeDetails = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static boolean nextFlowPaid;
    private static long lastPurchaseTime;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean started;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the store lists these product details (the store's SkuDetails JSON). */
    public static synchronized void setSkuDetails(String... skuDetailsJson) throws JSONException {
        storeDetails.clear();
        for (String json : skuDetailsJson) {
            storeDetails.add(new SkuDetails(json));
        }
    }

    /** Test hook: the user owns these purchases (the store's purchase JSON) of that type. */
    public static synchronized void setPurchases(String skuType, String... purchaseJson)
            throws JSONException {
        List<Purchase> list = new ArrayList<>();
        for (String json : purchaseJson) {
            list.add(new Purchase(json));
        }
        owned.put(skuType, list);
    }

    /** Test hook: the next launched flow is paid instead of canceled by the user. */
    public static synchronized void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    /** Test hook: back to a store that sells nothing and where nothing is owned. */
    public static synchronized void reset() {
        storeDetails.clear();
        owned.clear();
        nextFlowPaid = false;
    }

    public synchronized void startConnection(BillingClientStateListener listener) {
        started = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(ok()));
        for (Runnable answer : waiting) {
            mainHandler.post(answer);
        }
        waiting.clear();
    }

    /**
     * Does nothing here; in Play Billing it closes the connection, and later calls answer
     * SERVICE_DISCONNECTED.
     */
    public void endConnection() {
    }

    /**
     * Answers OK for any feature; Play Billing answers FEATURE_NOT_SUPPORTED where the device's
     * store lacks it.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    /**
     * Answers whether or not startConnection was called, and the result carries no response code.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(ownedOf(skuType)));
        }
    }

    /** Answers the details the store lists for the asked ids of the asked type. */
    public synchronized void querySkuDetailsAsync(SkuDetailsParams params,
                                                  SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : storeDetails) {
                if (details.type().equals(params.skuType) && params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        Runnable answer = () -> listener.onSkuDetailsResponse(ok(), found);
        // Before startConnection the answer waits here; Play Billing answers at once with
        // SERVICE_DISCONNECTED and no details.
        if (started) {
            mainHandler.post(answer);
        } else {
            waiting.add(answer);
        }
    }

    /** The flow is shown; how it ends reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (nextFlowPaid) {
                nextFlowPaid = false;
                purchase = newPurchase(params.skuDetails);
                ownedOf(params.skuDetails.type()).add(purchase);
            }
        }
        if (purchase == null) {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                    new BillingResult(ResponseCode.USER_CANCELED, "User canceled the purchase"), null));
        } else {
            List<Purchase> purchases = Collections.singletonList(purchase);
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(ok(), purchases));
        }
        return ok();
    }

    /** The purchase is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> list : owned.values()) {
                list.removeIf(p -> p.token().equals(params.purchaseToken));
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> list : owned.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase p = list.get(i);
                    if (p.token().equals(params.purchaseToken)) {
                        try {
                            list.set(i, new Purchase(p.json.put("acknowledged", true).toString()));
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static List<Purchase> ownedOf(String skuType) {
        List<Purchase> list = owned.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(skuType, list);
        }
        return list;
    }

    /** A purchased, not yet acknowledged order of that product; each has its own time. */
    private Purchase newPurchase(SkuDetails details) {
        lastPurchaseTime = Math.max(System.currentTimeMillis(), lastPurchaseTime + 1);
        orderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.0000-0000-0000-%05d", orderCount))
                    .put("packageName", context.getPackageName())
                    .put("productId", details.getSku())
                    .put("purchaseTime", lastPurchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", String.format("stand-in-token-%05d", orderCount))
                    .put("acknowledged", false);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(ResponseCode.OK, "");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or a call to enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Lacks Play Billing's negative codes (SERVICE_TIMEOUT, FEATURE_NOT_SUPPORTED,
     * SERVICE_DISCONNECTED) and ITEM_NOT_OWNED, so those never come back here.
     */
    public @interface ResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }
}
