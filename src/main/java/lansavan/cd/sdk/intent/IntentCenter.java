/*
 * Works out how the activity was entered and keeps link data for Unity. getIntentInfo reads the
 * activity's current intent and records a launch type and content, which the getters expose. For a
 * link it either forwards the decoded text through SDKManager.send2Unity or leaves it in the
 * buffer. Other code clears or fills the link buffers through the setters, and the deferred buffer
 * is only ever filled from outside.
 */
package lansavan.cd.sdk.intent;

import android.app.Activity;
import android.content.Intent;

import java.net.URLDecoder;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.push.NotificationCenter;

/**
 * How the app was entered, read from the activity's intent at start and on every new intent.
 * Launch types: 0 a normal start (content ""), 1 a tap on a local push (content: the push's
 * content), 2 a link (content: the decoded link).
 */
public class IntentCenter {
    public static final int LAUNCH_NORMAL = 0;
    public static final int LAUNCH_PUSH = 1;
    public static final int LAUNCH_LINK = 2;

    private int mLaunchType = LAUNCH_NORMAL;
    private String mLaunchContent = "";
    /** The last link as it arrived. */
    private String mFbReceiveOriData = "";
    /** The last link, decoded, until it is handed to Unity. */
    private String mFbReceiveBuffer = "";
    /** The deferred deep link that getDeepLinkInfo works on. */
    private String mFbDeferredReceiveBuffer = "";

    /**
     * Reads the activity's current intent. A link is sent to Unity as TurnFromFbCallBack at once
     * when Unity is initialised; otherwise it waits in the buffer for GameInitFinish.
     */
    public void getIntentInfo(Activity activity) {
        // The reset comes first so that a push or link from an earlier intent does not outlive a
        // plain restart; the link fields are deliberately left as they were.
        mLaunchType = LAUNCH_NORMAL;
        mLaunchContent = "";
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The push extra is checked before the view action, so an intent carrying both counts as a
        // push.
        if (intent.hasExtra(NotificationCenter.EXTRA_CONTENT)) {
            String content = intent.getStringExtra(NotificationCenter.EXTRA_CONTENT);
            mLaunchType = LAUNCH_PUSH;
            mLaunchContent = content == null ? "" : content;
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            mFbReceiveOriData = intent.getDataString();
            try {
                // %xx escapes are decoded and '+' becomes a space, e.g. 'a%20b+c' becomes 'a b c';
                // a malformed escape throws and the raw text is kept instead.
                mFbReceiveBuffer = URLDecoder.decode(mFbReceiveOriData, "utf-8");
            } catch (Exception e) {
                mFbReceiveBuffer = mFbReceiveOriData;
            }
            mLaunchType = LAUNCH_LINK;
            mLaunchContent = mFbReceiveBuffer;
            LogCenter.eTest("launch link: " + mFbReceiveOriData);
            if (SDKManager.UnityInitFlag) {
                // Clearing the buffer after sending keeps the same link from being delivered to
                // Unity a second time.
                SDKManager.getInstance().send2Unity("TurnFromFbCallBack", mFbReceiveBuffer);
                mFbReceiveBuffer = "";
            }
        }
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    public String getLaunchContent() {
        return mLaunchContent;
    }

    public String getFbReceiveOriData() {
        return mFbReceiveOriData;
    }

    public String getFbReceiveBuffer() {
        return mFbReceiveBuffer;
    }

    public void setFbReceiveBuffer(String buffer) {
        mFbReceiveBuffer = buffer;
    }

    public String getFbDeferredReceiveBuffer() {
        return mFbDeferredReceiveBuffer;
    }

    public void setFbDeferredReceiveBuffer(String buffer) {
        mFbDeferredReceiveBuffer = buffer;
    }
}
