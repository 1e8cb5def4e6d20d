/*
 * General SDK helpers: permission and debug-build checks, app version lookup, turning a JSON
 * object string into a Bundle, and reading, writing and copying whole files. The file helpers
 * report failure through their return value and a log line, except readFile, which throws.
 */
package lansavan.cd.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

import lansavan.cd.sdk.log.LogCenter;

import unnamed.AppUtils;

public class Tools {
    public static boolean checkPermission(Context context, String permission) {
        // The permission is checked for this process's own pid and uid, and a null context counts
        // as not granted.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // The debuggable flag comes from the manifest as built, and LogCenter.autoSetSwitch
            // relies on it.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    /**
     * Null for anything that is not a JSON object. Numbers, booleans and strings keep their type;
     * other values are put as their text.
     */
    public static Bundle jsonString2Bundle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                // org.json returns whole numbers as Integer, or as Long beyond int range, and
                // other numbers as Double, e.g. {"a":1,"b":2.5} puts int 1 and double 2.5.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    // Nested objects and arrays are stored as their JSON text, and JSONObject.NULL
                    // as the text "null".
                    bundle.putString(key, value.toString());
                }
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean write2File(String path, String content) {
        // FileOutputStream truncates an existing file, so the old content is replaced rather than
        // appended to.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return false;
        }
    }

    public static byte[] readFile(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file's current length, and readFully either fills all
            // of it or throws EOFException.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return data;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            // Copying in 8 KB chunks means the file is never held in memory as a whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return false;
        }
    }
}
