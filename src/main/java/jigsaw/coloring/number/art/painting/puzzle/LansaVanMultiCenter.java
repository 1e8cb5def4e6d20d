/*
 * Application subclass that finishes the framework's own onCreate and then hands app-wide startup
 * to ApplicationClassMap.
 */
package jigsaw.coloring.number.art.painting.puzzle;

import android.app.Application;

import lansavan.cd.sdk.ApplicationClassMap;

public class LansaVanMultiCenter extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationClassMap.onCreate(this);
    }
}
