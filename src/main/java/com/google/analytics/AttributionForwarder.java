/*
 * Adapts the AppsFlyer conversion listener to an AttributionSink. It forwards each of the four
 * callbacks only when a sink was supplied, so a null sink turns every callback into a no-op.
 */
package com.google.analytics;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import unnamed.AttributionSink;

public final class AttributionForwarder implements AppsFlyerConversionListener {
    public final AttributionSink callback;

    public AttributionForwarder(@Nullable AttributionSink sink) {
        callback = sink;
    }

    @Override
    public final void onConversionDataSuccess(Map<String, Object> conversionData) {
        String campaignName = "";
        if (callback != null) {
            String campaignId = "";

            try {
                campaignId = (String) conversionData.get("af_c_id");
                campaignName = (String) conversionData.get("campaign");
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.onConversionData(campaignId, campaignName, conversionData);
        }
    }

    @Override
    public final void onConversionDataFail(String error) {
        if (callback != null) callback.onConversionDataFail(error);
    }

    @Override
    public final void onAppOpenAttribution(Map<String, String> attributionData) {
        if (callback != null) callback.onAppOpenAttribution(attributionData);
    }

    @Override
    public final void onAttributionFailure(String error) {
        if (callback != null) callback.onAttributionFailure(error);
    }

}
