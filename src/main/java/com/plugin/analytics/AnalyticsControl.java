/*
 * Sends the game's analytics to several SDKs through static methods. initAnalytics must run first,
 * from the Application: it stores the context that the Firebase and Facebook senders use, and it
 * sets up ThinkingData and AppsFlyer. activeThinkingData then starts the tracker for the activity,
 * along with a timer whose ticks call onTimerTick. ThinkingData events and user properties travel
 * as JSON through AnalyticsTracker. The lifecycle methods pass on to the tracker, and onDestroy
 * also stops the timer.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.analytics.AnalyticsTracker;
import com.google.analytics.AttributionForwarder;
import com.google.analytics.DeepLinkCallback;
import com.google.analytics.DeferredLinkHandler;
import com.google.analytics.UpdateTimerTask;
import com.google.analytics.UserInfoReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

import unnamed.AppUtils;
import unnamed.AttributionSink;
import unnamed.StringCallback;

/**
 * The one analytics facade: ThinkingData (through AnalyticsTracker), Firebase Analytics,
 * AppsFlyer, Facebook app events and Flurry. Each call goes to the SDK its name says.
 */
public final class AnalyticsControl {
    /** ThinkingData's receiver, as AnalyticsCenter names it. */
    public static final String THINKING_DATA_SERVER_URL = "https://data-receiver.example";
    /** The app's AppsFlyer dev key; no resource holds it. */
    public static final String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";
    /** How often UpdateTimerTask ticks while the game runs. */
    public static final long TIMER_PERIOD_MILLIS = 60 * 1000L;

    /**
     * Null until initAnalytics runs. sendFirebaseEvent and sendFacebookEvent use it, so they need
     * that call first.
     */
    private static Context appContext;
    private static String deepLink;
    /**
     * At most one timer runs: activeThinkingData cancels the old one before making another, and
     * onDestroy cancels it and clears the field.
     */
    private static Timer updateTimer;

    /** Installs' attribution from AppsFlyer: the campaign becomes a ThinkingData user property. */
    private static final AttributionSink ATTRIBUTION_SINK = new AttributionSink() {
        @Override
        public void onConversionData(String campaignId, String campaignName, Map<String, Object> conversionData) {
            try {
                JSONObject json = new JSONObject();
                // userSetOnce keeps the first campaign ever reported, so a later conversion
                // callback does not overwrite it.
                json.put("af_c_id", campaignId);
                json.put("campaign", campaignName);
                AnalyticsTracker.userSetOnce(json);
            } catch (JSONException e) {
                LogCenter.e(e.getMessage());
            }
        }

        @Override
        public void onConversionDataFail(String error) {
            LogCenter.eTest("AppsFlyer conversion data failed: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            LogCenter.eTest("AppsFlyer app open attribution: " + attributionData);
        }

        @Override
        public void onAttributionFailure(String error) {
            LogCenter.eTest("AppsFlyer attribution failed: " + error);
        }
    };

    private AnalyticsControl() {
    }

    /**
     * The Application's start, before any activity: ThinkingData's instance (so the user's
     * distinct id is known when Unity starts), AppsFlyer with its conversion listener, and
     * Facebook's app activation.
     */
    public static void initAnalytics(Application application) {
        appContext = application;

        // The id comes from the string resource named sdk_thinkingdata_key and is also kept in
        // AnalyticsTracker.appKey.
        String appId = application.getString(ResourcesHelper.getStringId(application, "sdk_thinkingdata_key"));
        AnalyticsTracker.appKey = appId;
        ThinkingAnalyticsSDK.sharedInstance(application, appId, THINKING_DATA_SERVER_URL);

        // init registers the conversion listener, which wraps ATTRIBUTION_SINK, and start then
        // begins tracking.
        AppsFlyerLib.getInstance()
                .init(APPSFLYER_DEV_KEY, new AttributionForwarder(ATTRIBUTION_SINK), application)
                .start(application);

        AppEventsLogger.activateApp(application);
    }

    /**
     * The activity's start of ThinkingData: AnalyticsTracker.init (which starts the session),
     * the user's register properties once the advertising id is known, and the update timer.
     */
    public static void activeThinkingData(final Activity activity, String appId, boolean isDebug) {
        AnalyticsTracker.init(activity, appId, THINKING_DATA_SERVER_URL, isDebug);

        // AdvertisingIdClient blocks and may not be called on the main thread, so the id is
        // fetched on a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = null;
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                } catch (Exception e) {
                    LogCenter.eTest("advertising id unavailable: " + e.getMessage());
                }
                // Runs even when the lookup failed, in which case the id is null.
                new UserInfoReporter(activity).onCallBack(advertisingId);
            }
        }).start();

        if (updateTimer != null) {
            updateTimer.cancel();
        }
        // A daemon timer does not keep the process alive. The first tick comes one period after
        // scheduling (60000 ms), then one every 60000 ms.
        updateTimer = new Timer("analytics-update", true);
        updateTimer.schedule(new UpdateTimerTask(), TIMER_PERIOD_MILLIS, TIMER_PERIOD_MILLIS);
    }

    /**
     * Asks Facebook for the deferred app link; when there is one it becomes the deep link, is
     * stored, and the callback gets it.
     */
    public static void requestDeepLink(Activity activity, StringCallback callback) {
        // Returns at once; the handler runs when Facebook answers.
        AppLinkData.fetchDeferredAppLinkData(activity,
                new DeferredLinkHandler(new DeepLinkCallback(activity, callback)));
    }

    public static String getDeepLink() {
        return deepLink;
    }

    public static void setDeepLink(String link) {
        // Overwrites any earlier link. getDeepLink returns null until a link has been set.
        deepLink = link;
    }

    /** ThinkingData's distinct id of this install, "" before ThinkingData is set up. */
    public static String getUserDistinctId(Context context) {
        return AnalyticsTracker.getUserDistinctId(context);
    }

    /** A ThinkingData event; params is a JSON object's text (anything else sends no properties). */
    public static void sendEvent(String eventName, String params) {
        AnalyticsTracker.sendEvent(eventName, params);
    }

    /** A ThinkingData event whose properties are the bundle's values. */
    public static void sendThinkingDataEvent(String eventName, Bundle params) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.wrap turns arrays and collections into JSON; a value it cannot wrap comes
            // back null, and put then leaves that key out. A NaN or infinite double throws, which
            // ends the loop, so the event still goes out with the keys put before it.
            for (String key : params.keySet()) {
                json.put(key, JSONObject.wrap(params.get(key)));
            }
        } catch (JSONException e) {
            LogCenter.e(e.getMessage());
        }
        AnalyticsTracker.sendEvent(eventName, json.toString());
    }

    public static void sendFirebaseEvent(String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(appContext).logEvent(eventName, params);
    }

    public static void sendAppsFlyerEvent(Context context, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    public static void sendFacebookEvent(String eventName, Bundle params) {
        AppEventsLogger.newLogger(appContext).logEvent(eventName, params);
    }

    /**
     * A purchase's revenue for the ad networks: AppsFlyer's af_purchase, Firebase's purchase
     * and Facebook's purchase. The currency is an ISO 4217 code.
     */
    public static void sendPurchaseEvent(Activity activity, double price, String productName, String currency) {
        Map<String, Object> values = new HashMap<>();
        // One purchase becomes three events, each SDK using its own key names for the same price,
        // currency and product.
        values.put("af_revenue", price);
        values.put("af_currency", currency);
        values.put("af_content_id", productName);
        sendAppsFlyerEvent(activity, "af_purchase", values);

        Bundle params = new Bundle();
        params.putDouble("value", price);
        params.putString("currency", currency);
        params.putString("item_name", productName);
        sendFirebaseEvent("purchase", params);

        Bundle facebookParams = new Bundle();
        facebookParams.putString("fb_content_id", productName);
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and by then the AppsFlyer and Firebase events have already been sent.
        AppEventsLogger.newLogger(activity).logPurchase(BigDecimal.valueOf(price),
                Currency.getInstance(currency), facebookParams);
    }

    /** Sets the ThinkingData user property. */
    public static void setUserProperty(Context context, String property, String value) {
        // property gives null only when the JSON put fails, as it does for a null name; then
        // nothing is sent.
        JSONObject json = property(property, value);
        if (json != null) {
            AnalyticsTracker.userSet(json);
        }
    }

    /** Adds the amount to the ThinkingData user property. */
    public static void setAddedProperty(Context context, String property, int amount) {
        JSONObject json = property(property, amount);
        if (json != null) {
            AnalyticsTracker.userAdd(json);
        }
    }

    /** Sets the ThinkingData user property unless it already has a value. */
    public static void setOnceProperty(Context context, String property, String value) {
        JSONObject json = property(property, value);
        if (json != null) {
            AnalyticsTracker.userSetOnce(json);
        }
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        // The object's keys go to the tracker as they are, with no check here.
        AnalyticsTracker.userSet(properties);
    }

    /**
     * UpdateTimerTask's tick: when the calendar day has turned since the session's start, the
     * play day and retention day move on, as the next start would count them.
     */
    public static void onTimerTick() {
        WeakReference ref = AnalyticsTracker.getActivityRef();
        // No tracked activity, or one that has already been collected, means there is no context,
        // so the tick does nothing.
        Context context = ref == null ? null : (Context) ref.get();
        if (context == null) {
            return;
        }
        SharedPreferencesUtils sp = new SharedPreferencesUtils(context, "app_data");
        long now = System.currentTimeMillis();
        // A missing appStartTime defaults to now, which counts as zero days. When daysBetween
        // reports one or more, the play day grows by one and the retention day is counted afresh
        // from installTime.
        if (AppUtils.daysBetween(sp.get("appStartTime", now), now) > 0) {
            AnalyticsTracker.setPlayDay(AnalyticsTracker.getPlayDay() + 1);
            AnalyticsTracker.setRetentionDay(AppUtils.daysBetween(sp.get("installTime", now), now));
            // Storing now as the start time makes the next tick count from here. The play day
            // therefore grows once per turn of the day, not on every tick after it.
            sp.put("appPlayDay", AnalyticsTracker.getPlayDay()).put("appStartTime", now).apply();
        }
    }

    public static void onResume() {
        AnalyticsTracker.onResume();
    }

    public static void onPause() {
        AnalyticsTracker.onPause();
    }

    public static void onDestroy() {
        AnalyticsTracker.onDestroy();
        // Without this the timer would keep ticking after the activity is gone.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Returns a one-key object, or logs and returns null when the put throws.
     */
    private static JSONObject property(String name, Object value) {
        try {
            return new JSONObject().put(name, value);
        } catch (JSONException e) {
            LogCenter.e(e.getMessage());
            return null;
        }
    }
}
