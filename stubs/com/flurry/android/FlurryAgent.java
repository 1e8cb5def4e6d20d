// Stand-in for Flurry's com.flurry.android.FlurryAgent (the SDK is served only as an AAR).
// There is no Flurry server here: build starts the session at once (the listener hears of it)
// and each call is printed as one line, "Flurry <call> ...", so a run shows what Flurry got.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String id) {
        System.out.println("Flurry setUserId " + id);
    }

    public static class Builder {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis;
        private int logLevel;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            continueSessionMillis = millis;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only prints: no uncaught-exception handler is installed, and the listener is called at
         * once on this thread, where Flurry starts its session and reports it later.
         */
        public void build(Context context, String apiKey) {
            System.out.println("Flurry init " + apiKey + " logEnabled=" + logEnabled + " logLevel=" + logLevel
                    + " captureUncaughtExceptions=" + captureUncaughtExceptions
                    + " continueSessionMillis=" + continueSessionMillis);
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
