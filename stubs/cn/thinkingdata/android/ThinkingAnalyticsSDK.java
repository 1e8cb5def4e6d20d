// Stand-in for ThinkingData's cn.thinkingdata.android.ThinkingAnalyticsSDK (the SDK is served
// only as an AAR). There is no receiver here: each event and user call is printed as one line,
// "ThinkingData <call> <properties>", so a run shows what would be sent. The device and distinct
// ids are made once per install and kept in SharedPreferences; super properties are kept and
// added to each event.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    /** The instances of each running app, by app id. */
    private static final Map<Context, Map<String, ThinkingAnalyticsSDK>> INSTANCES = new WeakHashMap<>();

    private final TDConfig config;
    private final SharedPreferences store;
    /**
     * In this stub, super properties live only in memory and are lost on restart, whereas
     * ThinkingData's SDK keeps them in SharedPreferences.
     */
    private final Map<String, Object> superProperties = new LinkedHashMap<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        store = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
    }

    /** The instance already made for this app id, or null. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        synchronized (INSTANCES) {
            Map<String, ThinkingAnalyticsSDK> apps = INSTANCES.get(context.getApplicationContext());
            return apps == null ? null : apps.get(appId);
        }
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        synchronized (INSTANCES) {
            Map<String, ThinkingAnalyticsSDK> apps = INSTANCES.get(config.context);
            if (apps == null) {
                apps = new HashMap<>();
                INSTANCES.put(config.context, apps);
            }
            ThinkingAnalyticsSDK instance = apps.get(config.appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK(config);
                apps.put(config.appId, instance);
                System.out.println("ThinkingData init " + config.appId + " " + config.serverUrl + " mode=" + config.mode);
            }
            return instance;
        }
    }

    public static void enableTrackLog(boolean enable) {
        System.out.println("ThinkingData enableTrackLog " + enable);
    }

    public String getDistinctId() {
        return storedId("distinct_id");
    }

    public String getDeviceId() {
        return storedId("device_id");
    }

    public void login(String accountId) {
        store.edit().putString("account_id", accountId).apply();
        System.out.println("ThinkingData login " + accountId);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject sent;
        synchronized (superProperties) {
            sent = new JSONObject(superProperties);
        }
        if (properties != null) {
            copy(properties, sent);
        }
        // Only super properties are merged into the event here. ThinkingData's SDK also adds its
        // preset fields, such as the device id and event time.
        System.out.println("ThinkingData track " + eventName + " " + sent);
    }

    public void user_set(JSONObject properties) {
        System.out.println("ThinkingData user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        System.out.println("ThinkingData user_setOnce " + properties);
    }

    public void user_add(JSONObject properties) {
        System.out.println("ThinkingData user_add " + properties);
    }

    public void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.opt(key));
            }
        }
    }

    public void unsetSuperProperty(String key) {
        synchronized (superProperties) {
            superProperties.remove(key);
        }
    }

    public void clearSuperProperties() {
        synchronized (superProperties) {
            superProperties.clear();
        }
    }

    private synchronized String storedId(String key) {
        String id = store.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(key, id).apply();
        }
        return id;
    }

    private static void copy(JSONObject from, JSONObject to) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
