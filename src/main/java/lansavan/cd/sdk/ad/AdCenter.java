/*
 * Wraps the static AdManager facade so the game side can drive ads through plain instance calls.
 * initUnityPlayer must run first: it hands the activity and layout to AdManager and registers the
 * reward-video and config callbacks. Those callbacks answer later by posting named messages
 * through SDKManager.send2Unity. The show and readiness methods treat the literal string "null" as
 * "no custom ad type" and fall back to AdManager's default placement. The on* lifecycle methods
 * forward activity lifecycle events unchanged.
 */
package lansavan.cd.sdk.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

import unnamed.AdManager;
import unnamed.RewardVideoListener;

public class AdCenter {
    public void initUnityPlayer(Activity act, RelativeLayout layout) {
        AdManager.init(act, layout, true);

        // Only failure and completion reach the game, as onVideoFailed and onVideoComplete;
        // readiness is just logged, so callers learn it by polling IsRewardVideoSuc.
        AdManager.setRewardVideoListener(new RewardVideoListener() {

            @Override
            public void rewardVideoFailed() {
                SDKManager.getInstance().send2Unity("onVideoFailed");
                LogCenter.eTest("play reward video failed");
            }

            @Override
            public void rewaredVideoCompleted() {
                SDKManager.getInstance().send2Unity("onVideoComplete");
                LogCenter.eTest("play reward video complete");
            }

            @Override
            public void rewaredVideoReady() {
                LogCenter.i("reward video ready");
            }
        });

        // The config string is forwarded as GetAdServerConfig only when it is non-null and
        // non-empty, so the game receives nothing when no config comes back.
        AdManager.setConfigCallback(() -> {
            String config = AdManager.getAdServerConfig();
            if (config != null && !config.isEmpty()) {
                SDKManager.getInstance().send2Unity("GetAdServerConfig", config);
                LogCenter.eTest("receive config: " + config);
            }
        });

    }

    public void StartAdLogic() {
        LogCenter.eTest("start ad logic");
        AdManager.startAdLogic();
    }

    public void LoadAdByType(int AdType) {
        LogCenter.eTest("LoadAd: " + AdType);
    }

    public boolean IsBannerSuc() {
        return AdManager.isBannerSuccess();
    }

    /**
     * A type of "null" (the text, not a Java null) asks whether the default interstitial is ready;
     * any other value is checked as a specific ad type.
     */
    public boolean IsInterstitialADSuc(String adType) {
        if (!adType.equals("null")) {
            return AdManager.isAdReady(adType);
        }
        return AdManager.isInterstitialReady();
    }

    public boolean IsRewardVideoSuc(String adType) {
        if (!adType.equals("null")) {
            return AdManager.isAdReady(adType);
        }
        return AdManager.isRewardVideoReady();
    }

    /**
     * level and strategy_id are passed on only for a custom type; the default path ignores them.
     */
    public void ShowInterstitialAD(String custom_ad_type, int level, int strategy_id) {
        if (!custom_ad_type.equals("null")) {
            AdManager.showInterstitial(custom_ad_type, level, strategy_id);
        } else {
            AdManager.showInterstitialDefault();
        }
        LogCenter.eTest("show interstitialAD: " + custom_ad_type);
    }


    public void ShowBottomADBannar(String customAdType) {
        AdManager.showBottomBanner(customAdType);
        LogCenter.i("show banner");
    }

    public void HiddenBottomADBannar() {
        AdManager.hideBottomBanner();
    }

    /**
     * Same "null" rule as ShowInterstitialAD; the outcome of the show arrives later through the
     * listener set in initUnityPlayer.
     */
    public void ShowRewardVideo(String custom_ad_type) {
        if (!custom_ad_type.equals("null")) {
            AdManager.showRewardVideo(custom_ad_type);
        } else {
            AdManager.showRewardVideoDefault();
            LogCenter.i("TTTT", custom_ad_type);
        }
        LogCenter.i("play reward video");
    }

    public void ShowNativeADBannar(String customAdType) {
        AdManager.showNativeBanner(customAdType);
        LogCenter.i("Show NativeBanner!");
    }

    public void HiddenNativeADBannar() {
        AdManager.hideNativeBanner();
    }

    public boolean IsNativeBannerSuc() {
        return AdManager.isNativeBannerSuccess();
    }

    public boolean ShowOpenAd() {
        return AdManager.showOpenAd();
    }

    public boolean IsOpenAdSuc() {
        return AdManager.isOpenAdSuccess();
    }

    public String GetInterstitialReadyInfo() {
        String id_buffer = "";

        LogCenter.eTest("GetInterstitialReadyInfo: " + id_buffer);
        return id_buffer;
    }

    /**
     * 获取opensplashad状态
     */
    public String GetOpenAdReadyInfo() {
        String ready_buffer = "";
        LogCenter.eTest("GetOpenAdReadyInfo: " + ready_buffer);
        return ready_buffer;
    }

    /**
     * Joins the ready reward-video ids with commas and no trailing separator, e.g. ids 3, 7, 12
     * give "3,7,12"; a null or empty list gives "".
     */
    public String GetRewardVideoReadyInfo() {
        String id_buffer = "";
        final ArrayList<Integer> strategyId = AdManager.getReadyRewardVideoIds();
        if (strategyId != null) {
            for (int i = 0; i < strategyId.size(); i++) {
                id_buffer += strategyId.get(i).toString();
                if (i != strategyId.size() - 1) id_buffer += ",";
            }
        }
        LogCenter.eTest("GetRewardVideoReadyInfo: " + id_buffer);
        return id_buffer;
    }

    public void SetPersonalizedAds(boolean enable) {
        AdManager.setPersonalizedAds(enable);
    }

    public void SetAutoLoadAd(boolean start) {
        LogCenter.eTest("SetAutoLoadAd: " + start);
    }

    public void HiddenAllAds() {
        AdManager.hideAllAds();
    }

    public void onStart() {
        AdManager.onStart();
    }

    public void onStop() {
        AdManager.onStop();
    }

    public void onPause() {
        AdManager.onPause();
    }

    public void onResume() {
        AdManager.onResume();
    }

    public void onDestroy() {
        AdManager.onDestroy();
    }
}
