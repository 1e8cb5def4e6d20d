/*
 * Robolectric tests for the analytics helpers: how AnalyticsTracker.sendEvent enriches events, how
 * SessionStartTask counts play and retention days, how AttributionForwarder maps conversion data
 * onto an AttributionSink, and the deep-link path through DeferredLinkHandler and
 * DeepLinkCallback. setUp clears the stored deep link, starts the app activity and turns on
 * capture, and each test then asserts on the lines UnityApp.printed returns for a prefix.
 * AnalyticsControl's deep link is static, so the reset in setUp keeps one test's link from leaking
 * into the next.
 */
package com.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.calbetor.lib.base.SharedPreferencesUtils;
import com.plugin.analytics.AnalyticsControl;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lansavan.cd.sdk.UnityApp;

import unnamed.AttributionSink;

/** The rules the analytics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        AnalyticsControl.setDeepLink(null);
        activity = UnityApp.start().get();
        UnityApp.capture();
    }

    @Test
    public void sendEventAddsTheCommonProperties() throws Exception {
        // groupA is put in the "w" preferences so the test can see it copied into each event;
        // groupC is never set and arrives as the text null.
        new SharedPreferencesUtils(activity, "w").put("groupA", "a1").apply();
        AnalyticsTracker.sendEvent("level_end", "{\"level\":3,\"lan\":\"xx\"}");
        // A body that is not JSON is still tracked, with only the 8 common properties: lan, pn,
        // tf_plugin_version, idfa, groupA, groupC, sdk_play_day and sdk_retention_day.
        AnalyticsTracker.sendEvent("tap", "not json");
        // An empty event name sends nothing, which is why only two track lines are counted at the
        // end.
        AnalyticsTracker.sendEvent("", "{}");
        // The caller's lan value xx is overwritten by the locale, so the common properties win
        // over the event's own keys; the key order is the order in which they are appended.
        assertEquals(("{'level':3,'lan':'" + AnalyticsTracker.getLocale() + "','pn':'" + activity.getPackageName()
                + "','tf_plugin_version':'1.0.8','idfa':'','groupA':'a1','groupC':'null','sdk_play_day':"
                + AnalyticsTracker.getPlayDay() + ",'sdk_retention_day':0}").replace('\'', '"'),
                UnityApp.printed("ThinkingData track level_end ").get(0));
        assertEquals(8, new JSONObject(UnityApp.printed("ThinkingData track tap ").get(0)).length());
        AnalyticsControl.onDestroy(); // no activity, no events
        AnalyticsTracker.sendEvent("late", null);
        // The two lines are level_end and tap; the empty name and the event sent after destroy add
        // none.
        assertEquals(2, UnityApp.printed("ThinkingData track ").size());
    }

    @Test
    public void sessionStartCountsCalendarDaysAndNewDeviceOnce() throws Exception {
        ZonedDateTime now = ZonedDateTime.now();
        // Install was three days ago and the last start one day ago, on play day 2, so a start on
        // a new calendar day moves the play day to 3 and the retention day to 3.
        new SharedPreferencesUtils(activity, "app_data").put("installTime", now.minusDays(3).toInstant().toEpochMilli())
                .put("appStartTime", now.minusDays(1).toInstant().toEpochMilli()).put("appPlayDay", 2).apply();
        // Clearing the analysis preferences makes the device look new, so the two runs together
        // give exactly one new_device event but two new_session events.
        activity.getSharedPreferences("analysis", 0).edit().clear().commit();
        new SessionStartTask(activity).run();
        new SessionStartTask(activity).run(); // the same day again
        assertEquals(3, AnalyticsTracker.getPlayDay());
        assertEquals(3, AnalyticsTracker.getRetentionDay());
        assertEquals(1, UnityApp.printed("ThinkingData track new_device ").size());
        assertEquals(2, UnityApp.printed("ThinkingData track new_session ").size());
        // The user_set line at index 1 must carry play day 3, and the repeated same-day run must
        // not have raised it to 4.
        assertEquals(3, new JSONObject(UnityApp.printed("ThinkingData user_set ").get(1)).getInt("sdk_play_day"));
        AnalyticsControl.onDestroy(); // the activity is destroyed before a late task runs
        // The test only requires that this run returns without throwing once the activity is gone.
        new SessionStartTask(activity).run();
    }

    @Test
    public void attributionForwarderHandsTheCampaignToTheSink() {
        final List<Object> got = new ArrayList<>();
        AttributionForwarder forwarder = new AttributionForwarder(new AttributionSink() {
            @Override
            public void onConversionData(String id, String name, Map<String, Object> data) {
                got.addAll(Arrays.asList(id, name));
            }

            @Override
            public void onConversionDataFail(String error) {
                got.add(error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        });
        // A mutable HashMap is used so that af_c_id can later be replaced by a value that is not
        // text.
        Map<String, Object> data = new HashMap<>(Map.of("af_c_id", "c42", "campaign", "spring"));
        forwarder.onConversionDataSuccess(data);
        // Empty data gives the sink a null id and a null name.
        forwarder.onConversionDataSuccess(new HashMap<>());
        data.put("af_c_id", 42); // not text: neither is read
        // With af_c_id not a String, neither key is read and the sink receives two empty strings
        // instead.
        forwarder.onConversionDataSuccess(data);
        forwarder.onConversionDataFail("offline");
        // A null sink is tolerated: this call adds nothing to got.
        new AttributionForwarder(null).onConversionDataSuccess(data);
        // c42 and spring come from the full map, null and null from the empty map, the two empty
        // strings from the non-text id, and offline from the failure.
        assertEquals(Arrays.asList("c42", "spring", null, null, "", "", "offline"), got);
    }

    @Test
    public void deepLinkCallbackStoresDeepLinkUrl() {
        List<String> got = new ArrayList<>();
        // A null deferred link leaves the stored deep link null and adds nothing to got.
        new DeferredLinkHandler(new DeepLinkCallback(activity, got::add)).onDeferredAppLinkDataFetched(null);
        assertNull(AnalyticsControl.getDeepLink());
        String link = "jigsaw.coloring.number.art.painting.puzzle://open?pic=7";
        // onCallBack stores the link in AnalyticsControl, saves it under DeepLinkUrl in the user
        // preferences and passes it on to the given consumer.
        new DeepLinkCallback(activity, got::add).onCallBack(link);
        assertEquals(link, AnalyticsControl.getDeepLink());
        assertEquals(link, new SharedPreferencesUtils(activity, "user").get("DeepLinkUrl", ""));
        assertEquals(Arrays.asList(link), got);
    }
}
