/*
 * Receives a deep link string and stores it through AnalyticsControl. It then persists it under
 * "DeepLinkUrl" in the "user" preferences and passes it on to the wrapped callback if one exists.
 */
package com.google.analytics;

import android.content.Context;

import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.SharedPreferencesUtils;

import unnamed.StringCallback;

public final class DeepLinkCallback implements StringCallback {
    public final Context context;
    public final StringCallback callback;

    public DeepLinkCallback(Context context, StringCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onCallBack(String dpLink) {
        AnalyticsControl.setDeepLink(dpLink);
        SharedPreferencesUtils utils = new SharedPreferencesUtils(context, "user");
        utils.put("DeepLinkUrl", AnalyticsControl.getDeepLink()).apply();
        if (callback != null) callback.onCallBack(AnalyticsControl.getDeepLink());
    }
}
