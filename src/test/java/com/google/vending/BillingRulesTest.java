/*
 * Robolectric tests for the purchase pipeline: ProductCatalog parsing and pricing, OrderManager's
 * order file keyed by purchase time, the developer payload written into each purchase JSON,
 * BillingManager's routing of results to Unity messages, and the restore of owned purchases. setUp
 * resets billing state through PayJobsTest, which also supplies the CONFIG, NOADS, purchase and
 * file fixtures. ProductCatalog and OrderManager are called statically, so each test runs init
 * before using them.
 */
package com.google.vending;

import static lansavan.cd.sdk.pay.PayJobsTest.CONFIG;
import static lansavan.cd.sdk.pay.PayJobsTest.NOADS;
import static lansavan.cd.sdk.pay.PayJobsTest.file;
import static lansavan.cd.sdk.pay.PayJobsTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import lansavan.cd.sdk.UnityApp;
import lansavan.cd.sdk.pay.PayJobsTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BillingManager;
import unnamed.FileUtils;

/** The rules the purchase jobs rest on: catalog, orders, payloads, results, restore. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PayJobsTest.resetBilling();
    }

    @Test
    public void catalogSplitsItemsAndPricesThemByPayId() throws Exception {
        ProductCatalog.init(app);
        // This appends an item whose shopItemId is empty; it is dropped, which leaves only coins
        // and noads as products.
        ProductCatalog.parseProductConfig(CONFIG.replace("]}", ",{\"shopItemId\":\"\",\"payId\":\"x\"}]}"));
        assertEquals(2, ProductCatalog.products.size());
        assertEquals(Collections.singletonList("coins"), ProductCatalog.consumableIds);
        assertEquals(Collections.singletonList("noads"), ProductCatalog.otherIds);

        // Details are matched by payId, so noads gains a currency while coins, absent from the
        // array, keeps null skuDetails.
        ProductCatalog.applySkuDetails("[" + NOADS + "]");
        assertEquals("USD", ProductCatalog.findProductByPayId("jigsaw.noads").getCurrencyCode());
        assertNull(ProductCatalog.getProductById("coins").skuDetails);
    }

    @Test
    public void ordersAreKeptByPurchaseTimeAndReloaded() throws Exception {
        OrderManager.init(app);
        String order = purchase("jigsaw.noads", 1, "t1");
        // addOrder returns the stored order, whose data is the purchase JSON; adding the same JSON
        // a second time returns null.
        assertEquals("t1", OrderManager.addOrder(order).data.getString("purchaseToken"));
        assertNull(OrderManager.addOrder(order));
        assertFalse(OrderManager.isOrderCompleted(order));
        // An order counts as completed only after markConsumed receives its purchase time as text,
        // here "1" for the purchase made at time 1.
        OrderManager.markConsumed("1");
        assertTrue(OrderManager.isOrderCompleted(order));
        // A purchase with no stored order is not completed.
        assertFalse(OrderManager.isOrderCompleted(purchase("jigsaw.noads", 2, "t2")));

        // Re-running init reloads from the file: time 1 keeps status 1 after the consume, and the
        // time-2 purchase, which was only passed to isOrderCompleted, loads with status 0.
        OrderManager.init(app);
        assertEquals(1, OrderManager.getOrderByTime(1).status);
        assertEquals(0, OrderManager.getOrderByTime(2).status);
        // This overwrites l.dat with an entry of status 2, which loads as status 1 with uploaded
        // set.
        FileUtils.writeFile(file("l.dat"), "[{\"purchaseTime\":\"3\",\"status\":2}]");
        OrderManager.init(app);
        assertEquals(1, OrderManager.getOrderByTime(3).status);
        assertTrue(OrderManager.getOrderByTime(3).uploaded);
    }

    @Test
    public void developerPayloadDescribesTheItem() throws Exception {
        ProductCatalog.init(app);
        ProductCatalog.parseProductConfig(CONFIG);
        ProductItem noads = ProductCatalog.getProductById("noads");
        String order = purchase("jigsaw.noads", 1700000000000L, "t1");
        // For a null item the purchase JSON comes back unchanged, and "{}" also comes back as it
        // was.
        assertEquals(order, OrderManager.buildDeveloperPayload(null, order));
        assertEquals("{}", OrderManager.buildDeveloperPayload(noads, "{}"));

        // Without skuDetails, itemPrice and itemRevenue both come from the item's 4.99, the
        // currency is usd in lower case, and time is the purchase time.
        assertEquals("{\"shopItemId\":\"noads\",\"name\":\"No ads\",\"consumable\":\"1\",\"group\":\"3\","
                + "\"time\":1700000000000,\"itemRevenue\":4.99,\"itemPrice\":4.99,\"productId\":\"jigsaw.noads\","
                + "\"currency\":\"usd\"}", payload(OrderManager.buildDeveloperPayload(noads, order)).toString());
        // With details present, currency becomes EUR and itemPrice takes the introductory amount,
        // 1990000 micros or 1.99, while itemRevenue stays 4.99.
        noads.skuDetails = new SkuDetails("{\"price_currency_code\":\"EUR\",\"introductoryPriceAmountMicros\":1990000}");
        JSONObject p = payload(OrderManager.buildDeveloperPayload(noads, order));
        assertEquals("EUR 1.99 4.99", p.get("currency") + " " + p.get("itemPrice") + " " + p.get("itemRevenue"));
    }

    /**
     * Reads the developerPayload string out of a purchase JSON and parses it as a JSON object of
     * its own.
     */
    private static JSONObject payload(String purchaseJson) throws Exception {
        return new JSONObject(new JSONObject(purchaseJson).getString("developerPayload"));
    }

    @Test
    public void resultsReachUnityAsPaySucCanceledOrFailed() {
        PayJobsTest.start(null);
        BillingManager manager = BillingManager.getInstance();
        // PAY_SUCCESS and RESTORE_SUCCESS both reach PaySuc, but a success with empty text sends
        // nothing; a cancel goes to PayCanceled, and a null error becomes "unknown error" under
        // PayFailed.
        manager.notifyResult(BillingManager.PAY_SUCCESS, "paid");
        manager.notifyResult(BillingManager.RESTORE_SUCCESS, "restored");
        manager.notifyResult(BillingManager.PAY_SUCCESS, "");
        manager.notifyResult(BillingManager.PAY_CANCELED, "back");
        manager.notifyResult(BillingManager.PAY_ERROR, null);
        assertEquals(Arrays.asList("paid", "restored"), UnityApp.messages("PaySuc"));
        assertEquals(1, UnityApp.messages("PayCanceled").size());
        assertEquals(Collections.singletonList("unknown error"), UnityApp.messages("PayFailed"));
    }

    @Test
    public void detailsAreUsedOnlyOnceBothListsAnswered() throws Exception {
        PayJobsTest.start(CONFIG);
        UnityApp.capture();
        // The counter is zeroed so that the two responses below are the only ones counted toward
        // completing the request.
        BillingManager.configRequestCount = 0;
        ArrayList<String> answers = new ArrayList<>();
        // With only the first list answered, nothing reaches Unity and the catalog holds no
        // details yet; the answers list is shared by both calls.
        BillingManager.onSkuDetailsResponse(Collections.singletonList(new SkuDetails(NOADS)), answers, true);
        assertNull(UnityApp.last("OnIapPrice"));
        assertNull(ProductCatalog.getProductById("noads").skuDetails);

        // The second answer, even with a null list, completes the pair: the config goes to Unity
        // and the noads details held from the first answer are applied.
        BillingManager.onSkuDetailsResponse(null, answers, true);
        assertEquals(CONFIG, UnityApp.last("OnPayConfigCallBack"));
        assertEquals("USD", ProductCatalog.getProductById("noads").getCurrencyCode());
    }

    @Test
    public void ownedPurchasesAreRestoredAtConfigTime() throws Exception {
        // t2 is already in the order file with status 1, so when the store lists both purchases
        // only t1 is restored to Unity.
        FileUtils.writeFile(file("l.dat"), "[{\"purchaseTime\":\"2\",\"purchaseToken\":\"t2\",\"status\":1}]");
        BillingClient.setPurchases(BillingClient.SkuType.INAPP,
                purchase("jigsaw.noads", 1, "t1"), purchase("jigsaw.noads", 2, "t2"));
        PayJobsTest.start(CONFIG);
        // Waiting 50 ms lets the restore that starts with the config finish before the asserts.
        UnityApp.settle(50);
        assertEquals(1, UnityApp.messages("PaySuc").size());
        JSONObject restored = new JSONObject(UnityApp.last("PaySuc"));
        assertEquals("t1", restored.getString("purchaseToken"));
        assertEquals("noads", payload(restored.toString()).getString("shopItemId"));
        // The order that was already known is still marked acknowledged in its stored data.
        assertTrue(OrderManager.getOrderByTime(2).data.getBoolean("acknowledged"));
    }
}
