/*
 * Reports the total size of internal storage, preferring the storage stats service and falling
 * back to the file-system figures of the data partition.
 */
package lansavan.cd.sdk.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import lansavan.cd.sdk.log.LogCenter;

public class StorageQueryUtil {
    /**
     * Total bytes of the device's internal storage: StorageStatsManager on API 26 and later,
     * else (or when that fails) StatFs on the data directory.
     */
    public static long queryWithStorageManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return stats.getTotalBytes(StorageManager.UUID_DEFAULT);
            } catch (Exception e) {
                // The error is only logged; control falls through to StatFs, so a failed query
                // still returns a size.
                LogCenter.e(e.getMessage());
            }
        }
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
