/*
 * Initializes AppInitializer and then analytics for the Application. An exception from the first
 * skips the second, and any exception is printed rather than thrown.
 */
package lansavan.cd.sdk;

import android.app.Application;

import com.plugin.analytics.AnalyticsControl;

import unnamed.AppInitializer;

public class ApplicationClassMap {
    public static void onCreate(Application application) {
        try {
            AppInitializer.init(application);

            AnalyticsControl.initAnalytics(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
