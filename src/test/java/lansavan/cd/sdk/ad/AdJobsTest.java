package lansavan.cd.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;
import lansavan.cd.sdk.log.LogCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each ad call Unity makes, through SDKManager, against the stand-in ad network (nothing fills). */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private SDKManager sdk;

    @Before
    public void setUp() {
        // start() empties the billing store and resets the SDK singleton, so each test works with
        // a new instance.
        UnityApp.start();
        sdk = UnityApp.sdk();
    }

    private static List<String> logs() {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogCenter.TAG)) {
            result.add(item.msg);
        }
        return result;
    }

    @Test
    public void setupCallsOnlyLogOrPassOn() {
        // The log check below needs LogCenter's switch to be on before the calls are made.
        LogCenter.mSwitch = true;
        sdk.SetAutoLoadAd(true);
        sdk.StartAdLogic();
        sdk.LoadAdByType(2);
        // This call only has to run without throwing; nothing below checks it.
        sdk.SetPersonalizedAds(false);
        // containsAll ignores order and any other lines logged during start.
        assertTrue(logs().containsAll(List.of("SetAutoLoadAd: true", "start ad logic", "LoadAd: 2")));
    }

    @Test
    public void openAdIsNeverReady() {
        assertFalse(sdk.IsOpenAdSuc());
        assertFalse(sdk.ShowOpenAd());
        assertEquals("", sdk.GetOpenAdReadyInfo());
    }

    @Test
    public void bannersShowHideAndAreNotLoaded() {
        sdk.ShowBottomADBannar("home");
        assertFalse(sdk.IsBannerSuc());
        sdk.HiddenBottomADBannar();
        sdk.ShowNativeADBannar("pause");
        assertFalse(sdk.IsNativeBannerSuc());
        sdk.HiddenNativeADBannar();
        sdk.HiddenAllAds();
        assertTrue(logs().containsAll(List.of("show banner", "Show NativeBanner!")));
    }

    @Test
    public void interstitialIsNotReady() {
        sdk.ShowInterstitialAD("null", 3, 0);
        assertFalse(sdk.IsInterstitialADSuc("null"));
        assertEquals("", sdk.GetInterstitialReadyInfo());
    }

    @Test
    public void rewardVideoIsAnsweredByOnVideoFailed() {
        assertFalse(sdk.IsRewardVideoSuc("null"));
        assertEquals("", sdk.GetRewardVideoReadyInfo());
        sdk.ShowRewardVideo("null");
        // "" means the message came with an empty parameter, while null from last() would mean it
        // was never sent.
        assertEquals("", UnityApp.last("onVideoFailed"));
        assertNull(UnityApp.last("onVideoComplete"));
    }
}
