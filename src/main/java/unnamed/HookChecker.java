/*
 * Decides whether the process looks instrumented. It first tries to load each listed class, then
 * asks PackageManager for each listed package, and returns true at the first hit.
 */
package unnamed;

import android.content.Context;

/**
 * Looks for the common hooking frameworks: their classes loaded into the process, or their
 * manager apps installed.
 */
public final class HookChecker {
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS",
    };
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.saurik.substrate",
    };

    public static boolean isHooked(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                // Passing false loads the class without running its static initialisers; the
                // system class loader is asked, and a LinkageError counts the class as absent.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException | LinkageError ignored) {
                // not present
            }
        }
        for (String packageName : HOOK_PACKAGES) {
            if (AppUtils.isAppInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }
}
