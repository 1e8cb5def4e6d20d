// Stands in for androidx.core's ActivityCompat (androidx.core is served only as an AAR): the
// permission request the storage code makes.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class ActivityCompat {

    /**
     * From API 23 the activity asks the user; the answer comes to its onRequestPermissionsResult.
     * Earlier, permissions are granted at install, so the current states are posted back at once.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        // Unlike androidx.core's ActivityCompat, this stub never consults a delegate set through
        // setPermissionCompatDelegate before asking the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        grantResults[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
                    }
                    activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }
}
