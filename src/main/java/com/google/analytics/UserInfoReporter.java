/*
 * Given an advertising id string, gathers the AppsFlyer UID, device id, user id, app version,
 * registration date and country code into one JSON object. It records them through
 * AnalyticsTracker.userSetOnce, the SDK's set-once user call.
 */
package com.google.analytics;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.Date;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.StringCallback;

public final class UserInfoReporter implements StringCallback {
    public final Activity activity;

    public UserInfoReporter(Activity ac) {
        activity = ac;
    }

    @Override
    public final void onCallBack(String idfa) {
        try {
            JSONObject json = new JSONObject();
            String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            String deviceId = AppUtils.getDeviceId(activity);
            String userId = AppUtils.getUserId(activity);

            json.put("af_u_id", uid);
            json.put("af_d_id", deviceId);
            json.put("idfa", idfa);
            json.put("tf_uid", userId);
            json.put("sdk_register_version", AppUtils.getVersionName(activity));
            json.put("sdk_register_version_build", AppUtils.getVersionCode(activity));
            json.put("sdk_register_date", new Date());
            json.put("sdk_country_code", AppUtils.getCountryCode());
            AnalyticsTracker.userSetOnce(json);
        } catch (Exception e) {
        }
    }
}
