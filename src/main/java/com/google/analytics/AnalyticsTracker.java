/*
 * Wraps the ThinkingData analytics SDK behind static calls. init stores the app key and a weak
 * reference to the activity, configures the shared SDK instance, then starts SessionStartTask on a
 * new thread to fill in the static device and session fields. sendEvent merges those fields and
 * two values from the "w" preferences into every event before tracking it, so events sent before
 * that thread finishes carry the default values. Every SDK call looks up the shared instance by
 * appKey and swallows exceptions, so a failing call does nothing rather than throw.
 */
package com.google.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.calbetor.lib.base.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public final class AnalyticsTracker {
    /**
     * Raw WeakReference to the activity passed to init, cleared by onDestroy. Holding it weakly
     * lets the activity be collected, after which get() returns null and sendEvent drops events.
     */
    public static WeakReference activityRef;
    /**
     * Set by init and used as the lookup key for every ThinkingAnalyticsSDK.sharedInstance call,
     * so it must be set before any tracking call.
     */
    public static String appKey;
    /**
     * These static fields are filled by SessionStartTask on a background thread and read by
     * sendEvent. Until then they hold their defaults: empty strings, or 0 for the day counters.
     */
    public static String idfa = "";
    public static String language = "";
    public static int playDay;
    public static int retentionDay;
    public static String packageName = "";
    public static String pluginVersion = "";

    public static int getPlayDay() {
        return playDay;
    }

    public static int getRetentionDay() {
        return retentionDay;
    }

    /**
     * Each setter stores its argument in the static field and returns it unchanged.
     */
    public static String setPluginVersion(String version) {
        pluginVersion = version;
        return version;
    }

    public static String setLanguage(String lan) {
        language = lan;
        return lan;
    }

    public static String setPackageName(String name) {
        packageName = name;
        return name;
    }

    public static String setIdfa(String id) {
        idfa = id;
        return id;
    }

    public static int setPlayDay(int day) {
        playDay = day;
        return day;
    }

    public static int setRetentionDay(int day) {
        retentionDay = day;
        return day;
    }

    /**
     * Returns the SDK's distinct id for appKey, or an empty string when the instance is null or
     * the lookup throws.
     */
    public static String getUserDistinctId(Context context) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (ta != null) {
                return ta.getDistinctId();
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /**
     * With the reference gone, sendEvent skips every later event until init runs again.
     */
    public static void onDestroy() {
        activityRef = null;
    }

    /**
     * Nothing is sent when eventName is null or empty, or when no live activity is held. params is
     * parsed as a JSON object string; null or unparsable text falls back to an empty object, so
     * the event still goes out with only the common fields.
     */
    public static void sendEvent(String eventName, String params) {
        if (!TextUtils.isEmpty(eventName) && activityRef != null && activityRef.get() != null) {
            JSONObject json;
            try {
                if (params != null) {
                    json = new JSONObject(params);
                } else {
                    json = new JSONObject();
                }
            } catch (Exception e) {
                json = new JSONObject();
            }

            // When a key is absent, the literal string "null" is stored for groupA or groupC.
            SharedPreferencesUtils shared = new SharedPreferencesUtils((Context) activityRef.get(), "w");
            // The common fields are put after parsing, so they overwrite same-named keys from
            // params. For example, an "idfa" in params is replaced by the static idfa, and a null
            // static idfa removes that key instead.
            try {
                json.put("lan", language);
                json.put("pn", packageName);
                json.put("tf_plugin_version", pluginVersion);
                json.put("idfa", idfa);

                json.put("groupA", shared.get("groupA", "null"));
                json.put("groupC", shared.get("groupC", "null"));

                json.put("sdk_play_day", playDay);
                json.put("sdk_retention_day", retentionDay);
            } catch (Exception e) {

            }

            try {
                // The SDK instance is looked up again on every call rather than cached.
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance((Context) activityRef.get(), appKey);
                if (ta != null) {
                    ta.track(eventName, json);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Debug mode registers a TDConfig in DEBUG mode and enables track logging; otherwise the plain
     * sharedInstance overload creates the instance.
     */
    public static void init(Activity activity, String appId, String serverUrl, boolean isDebug) {
        AnalyticsTracker.appKey = appId;

        if (isDebug) {
            TDConfig config = TDConfig.getInstance(activity, appId, serverUrl);
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.sharedInstance(config);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            ThinkingAnalyticsSDK.sharedInstance(activity, appId, serverUrl);
        }
        // activityRef is set before the session thread starts because that thread calls sendEvent
        // and userSet, which need a live activity.
        activityRef = new WeakReference<>(activity);
        new Thread(new SessionStartTask(activity)).start();
    }

    /**
     * userSetOnce, userSet and userAdd pass the JSON straight to the SDK. They read activityRef
     * without a null check, and any exception, including one raised when activityRef is null, is
     * swallowed.
     */
    public static void userSetOnce(JSONObject json) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance((Context) activityRef.get(), appKey);
            if (ta != null) {
                ta.user_setOnce(json);
            }
        } catch (Exception e) {
        }
    }

    public static void userSet(JSONObject json) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance((Context) activityRef.get(), appKey);
            if (ta != null) {
                ta.user_set(json);
            }
        } catch (Exception e) {
        }
    }

    public static void userAdd(JSONObject json) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance((Context) activityRef.get(), appKey);
            if (ta != null) {
                ta.user_add(json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The super-property methods take a caller-supplied context, so they do not depend on
     * activityRef.
     */
    public static void setSuperProperties(Context context, JSONObject superProperties) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (ta != null) ta.setSuperProperties(superProperties);
        } catch (Exception e) {
        }
    }

    public static void unsetSuperProperty(Context context, String key) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (ta != null) ta.unsetSuperProperty(key);
        } catch (Exception e) {
        }
    }

    public static void clearSuperProperties(Context context) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (ta != null) ta.clearSuperProperties();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other wrappers, a failure here prints its stack trace.
     */
    public static void setUserId(Activity activity, String uid) {
        try {
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, appKey);
            if (ta != null) {
                ta.login(uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WeakReference getActivityRef() {
        return activityRef;
    }

    // Chinese keeps the region suffix, other languages use the bare language code
    @NonNull
    public static String getLocale() {
        // For example, a zh-CN default locale yields "zh_CN", and en-US yields "en".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return language.equals("zh") ? language + "_" + country : language;
    }

}
