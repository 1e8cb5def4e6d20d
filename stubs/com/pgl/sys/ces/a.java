// Stands in for Pangle's (the ad SDK's) security component com.pgl.sys.ces.a, whose meta call
// signs data natively. That SDK is not here, so nothing is signed: meta answers null (no
// signature), rather than handing the input back as if it were one.
package com.pgl.sys.ces;

import android.content.Context;

public class a {

    /** Answers null: there is no signing SDK on this device. */
    public static Object meta(int type, Context context, byte[] data) {
        return null;
    }
}
