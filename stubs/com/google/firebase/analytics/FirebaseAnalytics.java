// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (Firebase is served
// only as AARs). There is no Firebase server here: each event is printed as one line,
// "FirebaseAnalytics logEvent <name> <parameters>", so a run shows what Firebase got.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Any name is printed; Firebase drops events with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        System.out.println("FirebaseAnalytics logEvent " + name + " " + params);
    }
}
