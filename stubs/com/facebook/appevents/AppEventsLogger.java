// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger (the SDK is served only as an
// AAR). There is no Facebook server here: each call is printed as one line, "Facebook <call> ...",
// so a run shows what Facebook got.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * Only prints the package name; Facebook's version also starts tracking the app's activity
     * sessions.
     */
    public static void activateApp(Application application) {
        System.out.println("Facebook activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        System.out.println("Facebook logEvent " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        System.out.println("Facebook logPurchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
