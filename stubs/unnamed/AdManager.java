// Stand-in for the ad mediation SDK (unnamed.AdManager): the members AdCenter, OtherCenter and
// SDKManager call. No ad network is reachable here, so nothing ever fills: every readiness answer
// is false, the ready lists are empty, a reward video that is asked for reports failure to the
// listener, an open ad is not shown, and no server config arrives.
package unnamed;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class AdManager {
    /** Called when the ad server config has arrived; read it with getAdServerConfig. */
    public interface ConfigCallback {
        void onConfigReceived();
    }

    private static RewardVideoListener rewardVideoListener;

    public static void init(Activity act, RelativeLayout container, boolean autoLoad) {
    }

    public static void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    /** Never called back: no config arrives from an unreachable server. */
    public static void setConfigCallback(ConfigCallback callback) {
    }

    public static String getAdServerConfig() {
        return "";
    }

    public static void setPersonalizedAds(boolean enable) {
    }

    public static void startAdLogic() {
    }

    public static boolean isBannerSuccess() {
        return false;
    }

    public static boolean isNativeBannerSuccess() {
        return false;
    }

    public static boolean isOpenAdSuccess() {
        return false;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static boolean isRewardVideoReady() {
        return false;
    }

    public static boolean isAdReady(String customAdType) {
        return false;
    }

    public static ArrayList<Integer> getReadyRewardVideoIds() {
        return new ArrayList<>();
    }

    /** Answers false: there is no open ad to show. */
    public static boolean showOpenAd() {
        return false;
    }

    public static void showBottomBanner(String customAdType) {
    }

    public static void hideBottomBanner() {
    }

    public static void showNativeBanner(String customAdType) {
    }

    public static void hideNativeBanner() {
    }

    public static void hideAllAds() {
    }

    public static void showInterstitialDefault() {
    }

    public static void showInterstitial(String customAdType, int level, int strategyId) {
    }

    /** No video has loaded, so the listener is told at once that it failed. */
    public static void showRewardVideoDefault() {
        reportRewardVideoFailed();
    }

    public static void showRewardVideo(String customAdType) {
        reportRewardVideoFailed();
    }

    private static void reportRewardVideoFailed() {
        if (rewardVideoListener != null) {
            rewardVideoListener.rewardVideoFailed();
        }
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }
}
