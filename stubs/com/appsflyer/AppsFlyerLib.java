// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (the SDK is served only as an AAR). There
// is no AppsFlyer server here: each call is printed as one line, "AppsFlyer <call> ...", so a run
// shows what AppsFlyer got, and start reports to the conversion listener that no attribution
// could be fetched. The AppsFlyer id is made once per install and kept in SharedPreferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
        System.out.println("AppsFlyer init " + devKey);
        return this;
    }

    /**
     * The listener, if one was given to init, is called on this thread before start returns;
     * AppsFlyer answers it later, after its network request.
     */
    public void start(Context context) {
        System.out.println("AppsFlyer start " + devKey + " uid=" + getAppsFlyerUID(context));
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("AppsFlyer server unreachable");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer logEvent " + eventName + " " + eventValues);
    }

    /** The install's AppsFlyer id: its first start time and a random number. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences store = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = store.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            store.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
