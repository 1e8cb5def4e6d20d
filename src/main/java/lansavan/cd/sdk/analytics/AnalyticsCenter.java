/*
 * Routes analytics calls from the game to AnalyticsControl and to the Flurry and ThinkingData
 * SDKs. initAnalytics starts the Flurry session and activates ThinkingData, with keys read from
 * string resources. init requests a deferred deep link; its callback stores the received buffer in
 * mFacebookDeferredReceiveBuffer and forwards any deep link as DeferredDeepLinkCall. The event and
 * property methods pass their arguments straight through.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.plugin.analytics.AnalyticsControl;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

/**
 *  统计控制接口类
 */
public class AnalyticsCenter {
    /**
     * Written by the deep-link callback in init and by setFbDeferredBuffer; it stays null until
     * one of them runs.
     */
    public String mFacebookDeferredReceiveBuffer;

    public void SendLaunchEvent(String eventname, String eventNameType, String eventValue) {
    }

    /**
     * requestType picks the property operation: 0 sets, 1 adds a number, 2 sets once, and any
     * other value is ignored. For 1 the value must parse as an int, e.g. "5", or Integer.valueOf
     * throws NumberFormatException.
     */
    public void SendProperty(Activity activity, String property, String value, int requestType) {
        switch (requestType) {
            case 0:
                AnalyticsControl.setUserProperty(activity, property, value);
                break;
            case 1:
                AnalyticsControl.setAddedProperty(activity, property, Integer.valueOf(value));
                break;
            case 2:
                AnalyticsControl.setOnceProperty(activity, property, value);
                break;
        }
    }

    /***
     * 发布事件
     */
    public void SendAnalyticsEvent(String eventName, String properties) {
        // properties is a JSON string; if it cannot be turned into a Bundle, only the Firebase
        // event is skipped and sendEvent still gets the raw string.
        Bundle paramBundle = Tools.jsonString2Bundle(properties);
        if (paramBundle != null) {
            AnalyticsControl.sendFirebaseEvent(eventName, paramBundle);
        }
        AnalyticsControl.sendEvent(eventName, properties);
        LogCenter.eTest("ThinkingAnalytics", String.format("key = %s, value = %s", eventName, properties));
    }

    public void SendPurchaseEvent(Activity activity, double price, String productName, String currencyUnit) {
        AnalyticsControl.sendPurchaseEvent(activity, price, productName, currencyUnit);
    }

    public String getFbDeferredBuffer() {
        return mFacebookDeferredReceiveBuffer;
    }

    public void setFbDeferredBuffer(@NonNull String fbDeferredBuffer) {
        mFacebookDeferredReceiveBuffer = fbDeferredBuffer;
    }

    /**
     * param is used as the event name for all three backends, with no parameters.
     */
    public void SendLaunchEvent(Activity activity, String param) {
        AnalyticsControl.sendFirebaseEvent(param,null);
        AnalyticsControl.sendAppsFlyerEvent( activity,param,null);
        AnalyticsControl.sendFacebookEvent(param,null);
    }

    public void initAnalytics(Activity activity) {
        try {
            new FlurryAgent
                    .Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10L)
                    .withLogEnabled(true)
                    .withLogLevel(1)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {

                        }
                    })
                    .build(activity, activity.getResources().getString(ResourcesHelper.getStringId(activity,"sdk_flurry_key")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the Flurry builder above threw, since that exception is only printed.
        FlurryAgent.setUserId(SDKManager.UserID);

        try {
            boolean is_debug = false;
            // Debug builds also create the shared ThinkingAnalyticsSDK instance to log its device
            // id, and pass is_debug true to activeThinkingData.
            if (Tools.isApkInDebug(activity)) {
                is_debug = true;
                ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, activity.getResources().getString(ResourcesHelper.getStringId(activity,"sdk_thinkingdata_key")), "https://data-receiver.example");
                LogCenter.eTest("tga deviceId: " + ta.getDeviceId());
            }
            AnalyticsControl.activeThinkingData(activity, activity.getResources().getString(ResourcesHelper.getStringId(activity,"sdk_thinkingdata_key")), is_debug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Activity activity) {
        AnalyticsControl.requestDeepLink(activity,fb_deferred_receive_buffer -> {
            mFacebookDeferredReceiveBuffer = fb_deferred_receive_buffer;
            String deeplink_content = AnalyticsControl.getDeepLink();
            if (deeplink_content != null && !deeplink_content.isEmpty()) {
                SDKManager.getInstance().send2Unity("DeferredDeepLinkCall", deeplink_content);
            }
            LogCenter.eTest("deeplink callback: " + fb_deferred_receive_buffer);
        });
    }
}
