/*
 * Runs off the main thread after AnalyticsTracker.init to fill the tracker's static device fields,
 * then updates per-install counters in preferences and reports them. It sends "new_device" once
 * while the install flag is unset and computes the play day and retention day from stored
 * timestamps. It writes those as user properties and finally sends "new_session". The static
 * fields are set before the events so those events carry them.
 */
package com.google.analytics;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calbetor.lib.base.SharedPreferencesUtils;

import java.util.Date;

import org.json.JSONObject;

import unnamed.AppUtils;

public final class SessionStartTask implements Runnable {
    public final Activity activity;

    public SessionStartTask(Activity ac) {
        activity = ac;
    }

    @Override
    public final void run() {
        AnalyticsTracker.setPackageName(activity.getPackageName());
        // Fetching the advertising id blocks and must not run on the main thread. Any failure
        // leaves idfa at its previous value.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            String aid = null;
            if (adInfo != null) {
                aid = adInfo.getId();
            }
            AnalyticsTracker.setIdfa(aid);
        } catch (Exception e) {
        }

        AnalyticsTracker.setPluginVersion(AppUtils.getPluginVersion(activity));
        AnalyticsTracker.setLanguage(AnalyticsTracker.getLocale());

        final SharedPreferencesUtils spUtils = new SharedPreferencesUtils(activity, "analysis");
        // The flag defaults to true, so the first run sends "new_device" and then stores false.
        boolean isNewDevice = spUtils.get("new_device", true);
        if (isNewDevice) {
            AnalyticsTracker.sendEvent("new_device", null);
            spUtils.put("new_device", false).apply();
        }

        SharedPreferencesUtils sp = new SharedPreferencesUtils(activity, "app_data");
        long installTime = sp.get("installTime", 0L);
        // A stored 0 means no install time yet, so the current time becomes the install time.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sp.put("installTime", installTime);
        }

        // Play day counts calendar days with an open. For example, a stored appPlayDay of 3 with a
        // last open yesterday makes daysBetween greater than 0, so it becomes 4 and is saved,
        // while a second open the same day keeps 3. On the first run appStartTime defaults to now,
        // so the day stays 1.
        long lastOpenTime = sp.get("appStartTime", System.currentTimeMillis());
        AnalyticsTracker.setPlayDay(sp.get("appPlayDay", 1));
        if (AppUtils.daysBetween(lastOpenTime, System.currentTimeMillis()) > 0) {
            AnalyticsTracker.setPlayDay(AnalyticsTracker.getPlayDay() + 1);
            sp.put("appPlayDay", AnalyticsTracker.getPlayDay());
        }
        // The open time is saved after the comparison, so the next run compares against this
        // launch.
        sp.put("appStartTime", System.currentTimeMillis()).apply();

        // Retention day is recomputed on every launch as daysBetween the install time and now.
        AnalyticsTracker.setRetentionDay(AppUtils.daysBetween(installTime, System.currentTimeMillis()));

        JSONObject jobUpdate = new JSONObject();
        try {
            jobUpdate.put("sdk_update_version", AppUtils.getVersionName(activity));
            jobUpdate.put("sdk_update_version_build", AppUtils.getVersionCode(activity));
            jobUpdate.put("sdk_update_date", new Date());
            jobUpdate.put("sdk_play_day", AnalyticsTracker.getPlayDay());
            jobUpdate.put("sdk_retention_day", AnalyticsTracker.getRetentionDay());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userSet reads activityRef, which init set before starting this thread.
        AnalyticsTracker.userSet(jobUpdate);

        AnalyticsTracker.sendEvent("new_session", null);
    }
}
