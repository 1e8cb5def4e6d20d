// Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase is
// served only as AARs). There is no Firebase server here: each call is printed as one line,
// "Crashlytics <call> ...". Custom keys are kept, as Crashlytics does, and go with each report.
package com.google.firebase.crashlytics;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new TreeMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        System.out.println("Crashlytics setCustomKey " + key + " " + value);
    }

    public void log(String message) {
        // Only printed; Crashlytics keeps log lines and sends them with the next report.
        System.out.println("Crashlytics log " + message);
    }

    public synchronized void recordException(Throwable throwable) {
        System.out.println("Crashlytics recordException " + throwable + " keys=" + customKeys
                + " at " + Arrays.toString(throwable.getStackTrace()));
    }
}
