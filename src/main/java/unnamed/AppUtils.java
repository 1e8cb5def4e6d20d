/*
 * Static lookups of app, device and account facts: connectivity, calendar-day differences, pixel
 * conversion, installed packages, this app's version and manifest meta-data, the Android ID, the
 * analytics user, the locale country, the signed-in Firebase uid and the signing SHA-1. Most
 * lookups swallow errors and return "" or 0 instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.plugin.analytics.AnalyticsControl;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * App, device and account facts that the analytics and billing code reads.
 */
public final class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as unavailable, and so does a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * Calendar days, in the device's time zone, from the first time to the second.
     */
    public static int daysBetween(long fromMillis, long toMillis) {
        // Both times are cut to local midnight first, so 23:30 one day to 00:10 the next is 1 day.
        // Rounding absorbs the 23- or 25-hour days at daylight-saving changes, and an earlier
        // second time gives a negative count.
        return (int) Math.round((startOfDay(toMillis) - startOfDay(fromMillis)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5,
        // which the cast turns into 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data, since the only thing that matters is whether
            // NameNotFoundException is thrown for an unknown package.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the int field, widened to long; the result is 0 when the package info
        // cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The plugin's version: the manifest's meta-data "vvvvvvvv", "" when absent.
     */
    public static String getPluginVersion(Context context) {
        try {
            // A manifest without any meta-data leaves metaData null, and the resulting exception
            // is caught and turned into "".
            String version = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("vvvvvvvv");
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The analytics user: ThinkingData's distinct id.
     */
    public static String getUserId(Context context) {
        return AnalyticsControl.getUserDistinctId(context);
    }

    public static String getCountryCode() {
        // Locale.getCountry gives "" for a locale without a region.
        return Locale.getDefault().getCountry();
    }

    /**
     * The signed-in Firebase user's uid, "" when nobody is signed in.
     */
    public static String getAccountId(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? "" : user.getUid();
    }

    public static String getSignature(Context context) {
        return AppSignatureUtil.getSignatureSha1();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
