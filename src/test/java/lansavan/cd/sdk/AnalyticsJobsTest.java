/*
 * Exercises the SDKManager entry points Unity calls for analytics, crash reports and push tokens.
 * Each test checks the lines printed under each SDK's fixed prefix. start resets the deep link,
 * starts the activity and turns on capture before any call is made. one asserts that exactly one
 * line has a given prefix, so a duplicate send fails the test.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.google.analytics.AnalyticsTracker;
import com.google.vending.ProductItem;
import com.plugin.analytics.AnalyticsControl;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.BillingManager;

/** The analytics, crash-report and push-token jobs, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Each call starts the app again; the user-id test calls it twice to show the id survives a
     * second start.
     */
    private SDKManager start() {
        AnalyticsControl.setDeepLink(null);
        UnityApp.start();
        UnityApp.capture();
        return UnityApp.sdk();
    }

    /** The one line the stand-ins printed with that prefix. */
    private String one(String prefix) {
        List<String> lines = UnityApp.printed(prefix);
        // The prefix doubles as the failure message, so a miscount names the missing or duplicated
        // event.
        assertEquals(prefix, 1, lines.size());
        return lines.get(0);
    }

    @Test
    public void startSetsUpTheSdks() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity activity = start().getUnityActivity();
        assertFalse(SDKManager.UserID.isEmpty());
        assertSame(activity, AnalyticsTracker.getActivityRef().get());
        assertEquals(1, AnalyticsTracker.getPlayDay()); // the first start is day one
        assertNull(AnalyticsControl.getDeepLink()); // no deferred link on this device
        assertNull(UnityApp.last("DeferredDeepLinkCall"));
        // The push-token fetch must fail with SERVICE_NOT_AVAILABLE and be logged under UnitySDK
        // rather than thrown.
        List<String> logs = ShadowLog.getLogsForTag("UnitySDK").stream().map(item -> item.msg).toList();
        assertTrue(logs.contains("Fetching FCM registration token failed: java.io.IOException: SERVICE_NOT_AVAILABLE"));
    }

    @Test
    public void getUserIdIsTheInstallsThinkingDataId() {
        String id = start().GetUserId();
        assertEquals(SDKManager.UserID, id);
        assertEquals(id, start().GetUserId());
    }

    @Test
    public void sendLaunchEvent() {
        start().SendLaunchEvent("app_launch");
        // One launch event goes to each of the three SDKs, and with no parameters it prints as
        // null.
        for (String sdk : Arrays.asList("FirebaseAnalytics", "AppsFlyer", "Facebook")) {
            assertEquals("app_launch null", one(sdk + " logEvent "));
        }
    }

    @Test
    public void sendPurchaseEvent() {
        // Each SDK receives 4.99 and USD in its own form, while the item id appears only in the
        // Facebook bundle, as fb_content_id.
        start().SendPurchaseEvent(4.99, "coins_100", "USD");
        String appsFlyer = one("AppsFlyer logEvent af_purchase ");
        assertTrue(appsFlyer, appsFlyer.contains("af_revenue=4.99") && appsFlyer.contains("af_currency=USD"));
        assertTrue(one("FirebaseAnalytics logEvent purchase ").contains("value=4.99"));
        assertEquals("4.99 USD Bundle[{fb_content_id=coins_100}]", one("Facebook logPurchase "));
    }

    @Test
    public void sendPropertySetsAddsOrSetsOnce() {
        SDKManager sdk = start();
        // Mode 0 sets the value as text, mode 1 adds it as a number, mode 2 sets it once, and mode
        // 3 sends nothing, since each prefix must print exactly one line.
        sdk.SendProperty("coins", "10", 0);
        sdk.SendProperty("coins", "5", 1);
        sdk.SendProperty("first_pic", "cat", 2);
        sdk.SendProperty("coins", "1", 3);
        assertEquals("{\"coins\":\"10\"}", one("ThinkingData user_set "));
        assertEquals("{\"coins\":5}", one("ThinkingData user_add "));
        assertEquals("{\"first_pic\":\"cat\"}", one("ThinkingData user_setOnce "));
    }

    @Test
    public void sendAnalyticsEvent() throws Exception {
        SDKManager sdk = start();
        sdk.SendAnalyticsEvent("level_end", "{\"level\":3}");
        // The tap body is a JSON array: ThinkingData still tracks tap with only the common
        // properties, starting at lan, while Firebase logs only level_end, whose body is an
        // object.
        sdk.SendAnalyticsEvent("tap", "[1,2]");
        assertEquals(3, new JSONObject(one("ThinkingData track level_end ")).getInt("level"));
        assertTrue(one("ThinkingData track tap ").startsWith("{\"lan\""));
        assertEquals("level_end Bundle[{level=3}]", one("FirebaseAnalytics logEvent ")); // objects only
    }

    @Test
    public void sendUnityException() {
        // The key_value text is split on ";" and "=" into two custom keys. Each stack line of the
        // form Class:method(args) (at file:line) becomes the frame Class.method(file:line), and a
        // line with no location gets Unknown Source.
        start().SendUnityException("Exception", "NullReferenceException: boom",
                "Game.Board:Paint(Int32) (at Assets/Board.cs:42)\nUnityEngine.Events.InvokableCall:Invoke()",
                "scene=Main;level=7");
        assertEquals(Arrays.asList("scene Main", "level 7"), UnityApp.printed("Crashlytics setCustomKey "));
        String report = one("Crashlytics recordException ");
        assertTrue(report, report.contains("UnityException: Exception: NullReferenceException: boom keys={")
                && report.contains("level=7") && report.endsWith(" at [Game.Board.Paint(Assets/Board.cs:42), "
                + "UnityEngine.Events.InvokableCall.Invoke(Unknown Source)]"));
    }

    @Test
    public void sendUnityExceptionBatch() {
        SDKManager sdk = start();
        // The batch is a JSON array of reports, and a missing stackTrace or key_value is accepted;
        // the later body that is not JSON records nothing, which leaves two reports.
        sdk.SendUnityExceptionBatch("[{\"tag\":\"Error\",\"message\":\"a\",\"stackTrace\":\"\",\"key_value\":\"pic=9\"},"
                + "{\"tag\":\"Exception\",\"message\":\"b\"}]");
        sdk.SendUnityExceptionBatch("not json");
        List<String> reports = UnityApp.printed("Crashlytics recordException ");
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).contains("UnityException: Error: a keys={"));
        assertTrue(reports.get(1).contains("UnityException: Exception: b keys={"));
    }

    @Test
    public void purchaseStepsAndSuccessReachThinkingData() throws Exception {
        // Buying an unknown item still tracks a p_event, and the first of these lines carries step
        // 1.
        start().BuySomething("no_such_item", "shop");
        // A success at price 1.99 makes the count 1 and the sum 1.99, both tracked in
        // sdk_purchase_success and set on the user.
        BillingManager.onPurchaseSuccess(new ProductItem(new JSONObject("{\"payId\":\"coins_100\",\"price\":1.99}")));
        assertEquals("1", new JSONObject(UnityApp.printed("ThinkingData track p_event ").get(0)).getString("step"));
        JSONObject success = new JSONObject(one("ThinkingData track sdk_purchase_success "));
        assertEquals("coins_100", success.getString("sdk_product_id"));
        assertEquals(1, success.getInt("sdk_purchase_count"));
        assertEquals("{\"sdk_purchase_sum\":1.99,\"sdk_purchase_count\":1}", one("ThinkingData user_set "));
    }
}
