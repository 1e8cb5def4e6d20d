/*
 * Thin wrappers over android.util.Log under one tag, with a debug-only level gated by a static
 * switch; autoSetSwitch must run before eTest prints anything.
 */
package lansavan.cd.sdk.log;

import android.content.Context;
import android.util.Log;

import lansavan.cd.sdk.tools.Tools;

/**
 * Log helpers. e and i always write; eTest writes only while the switch is on, which
 * autoSetSwitch turns on for debuggable builds.
 */
public class LogCenter {
    public static final String TAG = "UnitySDK";
    /**
     * This is public and mutable, so any code can force test logging on or off whatever the build
     * type.
     */
    public static boolean mSwitch = false;

    public static void autoSetSwitch(Context context) {
        mSwitch = Tools.isApkInDebug(context);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void eTest(String msg) {
        eTest(TAG, msg);
    }

    public static void eTest(String tag, String msg) {
        if (mSwitch) {
            e(tag, msg);
        }
    }
}
