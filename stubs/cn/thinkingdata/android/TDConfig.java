// Stand-in for ThinkingData's cn.thinkingdata.android.TDConfig (the SDK is served only as an
// AAR): the settings of one ThinkingData project, its app id, receiver URL and mode.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        // Each call here makes a new config, while ThinkingData's TDConfig keeps one per
        // application context and app id.
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
