/*
 * Resolves resource ids from their names at run time through Resources.getIdentifier, limited to
 * the app's own package and to the string or drawable type.
 */
package lansavan.cd.sdk.tools;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; 0 when absent.
 */
public class ResourcesHelper {
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * A misspelled name or the wrong type gives 0, which is never a valid resource id.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
