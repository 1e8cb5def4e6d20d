// Stand-in for Flurry's com.flurry.android.FlurryAgentListener (the SDK is served only as an
// AAR): told when Flurry has started a session.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
