/*
 * Bridges Facebook's deferred app link fetch to a StringCallback, passing the target URI as a
 * string.
 */
package com.google.analytics;

import com.facebook.applinks.AppLinkData;

import unnamed.StringCallback;

public final class DeferredLinkHandler implements AppLinkData.CompletionHandler {
    public final StringCallback callback;

    public DeferredLinkHandler(final StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
        if (appLinkData != null) {
            String urlStr = appLinkData.getTargetUri().toString();
            if (callback != null) {
                callback.onCallBack(urlStr);
            }
        }
    }
}
