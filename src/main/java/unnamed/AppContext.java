/*
 * Static holder for the Application, so that code with no Context at hand can still reach one.
 */
package unnamed;

import android.app.Application;

/**
 * The application, kept from the app's start (AppInitializer.init) for code without a context.
 */
public final class AppContext {
    private static Application application;

    private AppContext() {
    }

    /** The application stored at the app's start; null before it. */
    public static Application get() {
        return application;
    }

    /**
     * The setter is package-private, so only code in this package, such as AppInitializer, can
     * store the application.
     */
    static void set(Application app) {
        application = app;
    }
}
