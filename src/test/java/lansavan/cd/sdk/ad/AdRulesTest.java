/*
 * Checks ad choices through SDKManager: a custom ad type and the "null" default both reach the
 * network. An SDKManager built after start, before the player is set, answers not-ready and sends
 * Unity nothing.
 */
package lansavan.cd.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AdCenter's own rules: the "null" string selects the default ad, a custom type goes its own way. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void customTypeAndDefaultBothReachTheNetwork() {
        UnityApp.start();
        SDKManager sdk = UnityApp.sdk();
        assertFalse(sdk.IsInterstitialADSuc("level_end"));
        assertFalse(sdk.IsRewardVideoSuc("level_end"));
        sdk.ShowInterstitialAD("level_end", 5, 2);
        sdk.ShowRewardVideo("level_end");
        sdk.ShowRewardVideo("null");
        // Of the three show calls, only the two reward videos are answered, each by one
        // onVideoFailed.
        assertEquals(2, UnityApp.messages("onVideoFailed").size());
    }

    @Test
    public void adCallsBeforeThePlayerIsSetAnswerAndSendNothing() {
        UnityApp.start();
        // Dropping the instance after start makes getInstance() build one that the activity's
        // start never touched.
        SDKManager.mSDKManager = null;
        SDKManager sdk = SDKManager.getInstance();
        assertFalse(sdk.IsRewardVideoSuc("null"));
        assertEquals("", sdk.GetRewardVideoReadyInfo());
        sdk.ShowRewardVideo("null");
        assertTrue(UnityApp.messages("onVideoFailed").isEmpty());
    }
}
