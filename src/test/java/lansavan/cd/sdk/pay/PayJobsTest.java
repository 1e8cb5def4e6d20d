/*
 * Drives the purchase calls Unity makes on SDKManager against a fake BillingClient, and checks
 * both the messages sent back to Unity and the files written. Each test first clears the billing
 * singletons and the catalog through resetBilling. Then start writes the config to 2.dat, launches
 * the app and waits for the first OnIapPrice message, which marks that the pay start has run. Only
 * after that are the pay calls made, with UnityApp.settle letting asynchronous billing callbacks
 * land before messages or l.dat are read.
 */
package lansavan.cd.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.vending.ProductCatalog;

import lansavan.cd.sdk.UnityApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BillingManager;
import unnamed.FileUtils;

/** The purchase jobs as Unity calls them, with a cached product config of two items. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * noads and coins are the ids the tests pass to BuySomething and GetIapPrice. Each payId is
     * the store product id that appears in NOADS and in the built purchases.
     */
    public static final String CONFIG = "{\"groupIndex\":\"3\",\"inAppProductInfo\":["
            + "{\"shopItemId\":\"noads\",\"payId\":\"jigsaw.noads\",\"name\":\"No ads\",\"consumable\":\"1\",\"price\":4.99},"
            + "{\"shopItemId\":\"coins\",\"payId\":\"jigsaw.coins\",\"name\":\"Coins\",\"consumable\":\"2\",\"price\":0.99}]}";
    /**
     * Store details for jigsaw.noads only: 4,990,000 micros, which is 4.99 USD.
     */
    public static final String NOADS = "{\"productId\":\"jigsaw.noads\",\"type\":\"inapp\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}";

    /**
     * Builds a purchased (state 0), unacknowledged purchase; the order id is the token prefixed
     * with GPA., so t1 gives GPA.t1.
     */
    public static String purchase(String product, long time, String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + product + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
    }

    @Before
    public void setUp() {
        resetBilling();
    }

    /** A store that sells nothing, and no billing state left from an earlier test. */
    public static void resetBilling() {
        // Every static must be cleared, because the instance, pending purchases and catalog
        // outlive a test in the same JVM and would carry products and purchases into the next one.
        BillingClient.reset();
        BillingManager.instance = null;
        BillingManager.pendingPurchases = null;
        ProductCatalog.destroy();
        // Empty configs and group -1, so nothing from an earlier config remains before the next
        // start.
        ProductCatalog.productConfig = "{}";
        ProductCatalog.localConfig = "{}";
        ProductCatalog.groupIndex = "-1";
    }

    public static String file(String name) {
        // A path in the app's files dir: 2.dat holds the cached config, and l.dat holds the orders
        // the tests read back.
        return RuntimeEnvironment.getApplication().getFilesDir() + "/" + name;
    }

    /** Caches the product config (when given), starts the app and waits for the pay start. */
    public static void start(String config) {
        // A null config leaves 2.dat unwritten, so the app starts from whatever config is already
        // on disk.
        if (config != null) {
            FileUtils.writeFile(file("2.dat"), config);
        }
        UnityApp.launch();
        // By the time this returns, the pay start's messages, including OnPayConfigCallBack, are
        // in UnityApp's log.
        UnityApp.await("OnIapPrice", 1);
    }

    @Test
    public void payStartSendsCachedConfigAndStorePrices() throws Exception {
        BillingClient.setSkuDetails(NOADS);
        start(CONFIG);
        // The cached config reaches Unity unchanged, and the price list holds only the store's
        // details, in the store's own JSON.
        assertEquals(CONFIG, UnityApp.last("OnPayConfigCallBack"));
        assertEquals(new JSONArray().put(new JSONObject(NOADS)).toString(), UnityApp.last("OnIapPrice"));
    }

    @Test
    public void buySomething() throws Exception {
        BillingClient.setSkuDetails(NOADS);
        start(CONFIG);
        // An id that is not in the config fails at once with this message.
        UnityApp.sdk().BuySomething("unknown", "shop");
        assertEquals("no get googleSkuDetails", UnityApp.last("PayFailed"));

        // The fake's purchase flow cancels by default, giving one PayCanceled; setNextFlowPaid
        // makes the next flow pay.
        UnityApp.sdk().BuySomething("noads", "shop");
        UnityApp.settle(50);
        assertEquals(1, UnityApp.messages("PayCanceled").size());

        BillingClient.setNextFlowPaid(true);
        UnityApp.sdk().BuySomething("noads", "shop");
        UnityApp.settle(50);
        // The success payload carries the shop item id inside developerPayload, and its order id
        // is saved to l.dat.
        JSONObject paid = new JSONObject(UnityApp.last("PaySuc"));
        assertEquals("noads", new JSONObject(paid.getString("developerPayload")).getString("shopItemId"));
        assertTrue(FileUtils.readFile(file("l.dat")).contains(paid.getString("orderId")));
    }

    @Test
    public void doOrderConsumesAConsumable() throws Exception {
        // The owned coins purchase is reported as PaySuc during start. Handing that JSON back to
        // DoOrder must write status 1 and acknowledged true to l.dat.
        BillingClient.setPurchases(BillingClient.SkuType.INAPP, purchase("jigsaw.coins", 1700000000000L, "t1"));
        start(CONFIG);
        UnityApp.sdk().DoOrder(UnityApp.last("PaySuc"));
        UnityApp.settle(50);
        JSONObject order = new JSONArray(FileUtils.readFile(file("l.dat"))).getJSONObject(0);
        assertEquals(1, order.getInt("status"));
        assertTrue(order.getBoolean("acknowledged"));
    }

    @Test
    public void getOwnedProducts() throws Exception {
        start(CONFIG);
        UnityApp.sdk().GetOwnedProducts();
        // With no subscriptions the answer is an empty array. With one, only productId and
        // purchaseTime are sent, and the time is sent as a string.
        assertEquals("[]", UnityApp.await("OnQuerySubsProductsFinish", 1));

        BillingClient.setPurchases(BillingClient.SkuType.SUBS, purchase("jigsaw.noads", 1700000000000L, "t1"));
        UnityApp.sdk().GetOwnedProducts();
        assertEquals("[{\"productId\":\"jigsaw.noads\",\"purchaseTime\":\"1700000000000\"}]",
                UnityApp.await("OnQuerySubsProductsFinish", 2));
    }

    @Test
    public void getPayConfig() {
        start(CONFIG);
        assertEquals(CONFIG, UnityApp.sdk().GetPayConfig());
    }

    @Test
    public void getIapPriceAsksOnlyWithBothLists() throws Exception {
        start(CONFIG);
        BillingClient.setSkuDetails(NOADS);
        // With an empty second list the store is not asked, so noads gets no details; with both
        // lists the details arrive and give USD.
        UnityApp.sdk().GetIapPrice("noads", "");
        UnityApp.settle(50);
        assertNull(ProductCatalog.getProductById("noads").skuDetails);

        UnityApp.sdk().GetIapPrice("noads", "coins");
        UnityApp.settle(50);
        assertEquals("USD", ProductCatalog.getProductById("noads").getCurrencyCode());
    }
}
