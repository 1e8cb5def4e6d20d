// Stand-in for Facebook's com.facebook.applinks.AppLinkData (the SDK is served only as an AAR).
// A deferred app link is one Facebook kept from an ad tap before the install; this device has
// none, so the handler is told null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    /**
     * The handler runs at once on this thread; Facebook answers later from a background thread.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        System.out.println("Facebook fetchDeferredAppLinkData -> none");
        handler.onDeferredAppLinkDataFetched(null);
    }
}
