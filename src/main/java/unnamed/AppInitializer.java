/*
 * Startup hook that hands the Application to the two static holders other code reads it from.
 */
package unnamed;

import android.app.Application;

/**
 * Called at the app's start (ApplicationClassMap.onCreate), before any activity.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** Stores the application for AppContext.get() and as AppState's context. */
    public static void init(Application application) {
        AppContext.set(application);
        AppState.getInstance().context = application;
    }
}
