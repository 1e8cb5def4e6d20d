/*
 * Device, storage, link and app-info helpers called from the game, mostly thin wrappers that turn
 * platform calls into simple return values. Results that arrive later, such as saving a picture or
 * video or a permission request, are posted as named messages through send2Unity instead of being
 * returned. Several methods read or write state in the passed IntentCenter, and getDeepLinkInfo
 * rewrites its deferred deep-link buffer in place. Instance fields hold the chunked picture buffer
 * and the state of the redraw timer started by preventFreeze.
 */
package lansavan.cd.sdk.other;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.plugin.analytics.AnalyticsControl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.firecrashlytics.FireCrashlyticsCenter;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.storage.StorageQueryUtil;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.wallpaper.WallPaperCenter;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.HookChecker;

public class OtherCenter {
    public Activity mActivity;
    /**
     * One timer thread serves every task scheduled by preventFreeze; a second call adds another
     * task to it.
     */
    public Timer mTimer = new Timer();
    /**
     * The alpha toggle runs only while this is false; it starts true, so timer ticks do nothing
     * until it is cleared.
     */
    public boolean mPause = true;
    /**
     * Only ever holds 0.004f or 0.0f, which is why the exact float comparison in the timer task
     * works.
     */
    public float mCurrentAlpha = 0.004f;

    /**
     * 2 GiB: 1024*1024*1024 is 1073741824, still within int range, and multiplying by 2L promotes
     * it to long, giving 2147483648 without overflow.
     */
    public final long kLowDeviceMemoryMaxSize = 1024 * 1024 * 1024 * 2L;

    public void Log(String str) {
        LogCenter.eTest(str);
    }

    public boolean WriteFile(String path, String content) {
        return Tools.write2File(path, content);
    }

    public void ForceExit() {
        System.exit(0);
    }

    public String GetDetailInfoFromFacebook(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveOriData();
    }

    public String GetFbBuffer(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveBuffer();
    }

    public void OpenUrl(@NonNull Activity activity, String url) {
        Intent intent = null;
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + url));
            LogCenter.e("used one");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + url));
            LogCenter.e("used two");
        }

        activity.startActivity(intent);
        LogCenter.e("call by native");
    }

    public int GetEnterType(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchType();
    }

    /**
     * Returns the available bytes on the data partition, or -1 when the API level is below 18 or
     * StatFs fails.
     */
    public long GetFreeStorageSpace() {
        long size = -1;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getAvailableBytes();
            }

        } catch (Throwable e) {
            LogCenter.e(e.getMessage());
        }
        return size;
    }

    public String GetEnterArgs(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchContent();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is set on the chooser; if starting it throws, the exception is
     * printed and nothing is sent.
     */
    public void SendAndroidEMail(@NonNull Activity activity, String emial, String title, String content) {
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setData(Uri.parse("mailto:"));
        data.setType("text/plain");
        data.putExtra(Intent.EXTRA_EMAIL, new String[]{emial});
        data.putExtra(Intent.EXTRA_SUBJECT, title);
        data.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(data, "Please select a mail type");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean IsNativeLoadSuccess() {
        return IsNativeLoad;
    }


    public void ShowSystemMsgWindow(@NonNull Activity activity, String header, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        LogCenter.eTest("call system window: " + content);
    }


    public void SetPersonalizedAds(boolean enable) {
        AdManager.setPersonalizedAds(enable);
    }

    public void SendUnityException(@NonNull FireCrashlyticsCenter crashlyticsCenter, String type, String title, String subTitle, String err) {
        try {
            crashlyticsCenter.send2Crashlytics(type, title, subTitle, err);
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
    }

    public void SendUnityExceptionBatch(@NonNull FireCrashlyticsCenter crashlyticsCenter, String data) {
        try {
            crashlyticsCenter.send2CrashlyticsBatch(data);
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
    }

    public String GetSignature(@NonNull Activity activity) {

        // Debug builds only log the signature and return an empty string; only non-debug builds
        // return it.
        if (Tools.isApkInDebug(activity)) {
            LogCenter.eTest("signature: " + AppUtils.getSignature(activity));
            return "";
        } else {
            return AppUtils.getSignature(activity);
        }
    }


    public boolean IsInstallApp(@NonNull Activity activity, String app_name) {
        return AppUtils.isAppInstalled(activity, app_name);
    }

    public String GetAppVersion(@NonNull Activity activity) {
        String version = Tools.getAppVersionName(activity);
        // A null or empty version name comes back as the text "empty", never as null.
        if (version != null && !version.isEmpty()) {
            return version;
        } else {
            return "empty";
        }
    }


    public String GetAvailablePath() {
        // Stays empty unless external storage is mounted and its root path can be read.
        String sdcardPath = "";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdcardPath;
    }


    public void SavePicture(@NonNull Activity activity, String data) {
        // The callback result is sent in its string form as OnSaveToPhotoAlbumResultMessage.
        StorageCenter.saveImageToGallery(activity, data, result -> SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(result)));
    }

    public int GetPXByDP(@NonNull Activity activity, int dp) {
        return AppUtils.dp2px(activity, dp);
    }

    public String GetUserId(@NonNull Activity activity) {
        final String distinct_id = AnalyticsControl.getUserDistinctId(activity);
        LogCenter.eTest(distinct_id);
        return distinct_id;
    }

    public void ApplyStoragePermission(@NonNull Activity activity) {
        StorageCenter.getPermission(activity, app_result -> {
            SDKManager.getInstance().send2Unity("OnApplyStoragePermission", app_result + "");
        });
    }

    /**
     * Accumulates picture data across SavePicture chunk calls; it is not reset after saving, so
     * BeginSavePicture must clear it before each new picture.
     */
    public String mCurSavePicData = "";

    public void BeginSavePicture() {
        mCurSavePicData = "";
    }

    public void SavePicture(@NonNull Activity activity, String _data, int index, int count) {
        // Every chunk is appended, and only the call whose index equals count also saves the whole
        // buffer, e.g. with count 3 the chunks at index 1 and 2 are stored and index 3 triggers
        // the save.
        if (index != count) {
            mCurSavePicData += _data;
        } else {
            mCurSavePicData += _data;
            SavePicture(activity, mCurSavePicData);
        }
    }

    public void TurnToRate(@NonNull Activity activity) {
        String appPackageName = activity.getPackageName();
        try {
            // The market: link opens the store app; when no activity handles it, the web store
            // page for the same package is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public boolean CheckStoragePermission(@NonNull Activity activity) {
        return Tools.checkPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void SaveVideo(@NonNull Activity act, String video_path_full) {
        StorageCenter.saveVideoToGallery(video_path_full, act, (errorcode) -> {
            String result = "";
            // Error code 1 is reported as an empty string and any other code as "2", in
            // OnSaveVideoToAlbumResultMessage.
            if (errorcode != 1) {
                result = "2";
            }
            SDKManager.getInstance().send2Unity("OnSaveVideoToAlbumResultMessage", result);
        });
    }

    public boolean IsHook(@NonNull Activity activity) {
        boolean result = false;

        // Debug builds skip the check and report false.
        if (Tools.isApkInDebug(activity)) {
            return result;
        } else {
            result = HookChecker.isHooked(activity);
        }
        return result;
    }

    public void vibrator(@NonNull Activity act, @NonNull VibratorCenter vibratorCenter,int strenth) {
        // Only the second argument depends on strength, scaled by 5, e.g. strenth 3 gives 15; the
        // other values are fixed.
        vibratorCenter.makeVibrator(act, 25, 5 * strenth, 1, 14);
    }

    public String GetSDKVersion(@NonNull Activity act) {
        String version = "Unknown";
        ApplicationInfo appInfo = null;
        try {
            appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the meta-data string under the key shown; "Unknown" is kept only when the
        // package lookup fails, and a missing key gives null.
        if (appInfo != null) {
            version = appInfo.metaData.getString("vvvvvvvv");
        }
        return version;
    }

    public String getDeepLinkInfo(@NonNull Activity activity, @NonNull IntentCenter intentCenter) {
        String deepLink = AnalyticsControl.getDeepLink();
        // A deep link from AnalyticsControl replaces whatever buffer the IntentCenter already
        // held.
        if (deepLink != null && !deepLink.isEmpty()) {
            intentCenter.setFbDeferredReceiveBuffer(deepLink);
        }
        if (!TextUtils.isEmpty(intentCenter.getFbDeferredReceiveBuffer())) {
            String deeplinkLocationUrl;
            try {
                // The buffer may be URL-encoded, so it is decoded first; if UTF-8 is reported
                // unsupported, the raw buffer is used.
                deeplinkLocationUrl = URLDecoder.decode(intentCenter.getFbDeferredReceiveBuffer(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                deeplinkLocationUrl = intentCenter.getFbDeferredReceiveBuffer();
                e.printStackTrace();
            }

            Uri uri = Uri.parse(deeplinkLocationUrl);
            if (uri != null && uri.getHost() != null && !uri.getHost().isEmpty()) {
                intentCenter.setFbDeferredReceiveBuffer(uri.getHost());
            } else {
                String packName = activity.getPackageName();
                if (packName != null && !packName.isEmpty()) {
                    packName += "://";
                    if (deeplinkLocationUrl.contains(packName)) {
                        intentCenter.setFbDeferredReceiveBuffer(deeplinkLocationUrl.replace(packName, ""));
                    }
                }
            }
        }
        LogCenter.eTest("deeplink message: " + intentCenter.getFbDeferredReceiveBuffer());
        return intentCenter.getFbDeferredReceiveBuffer();
    }

    /**
     * Available RAM in bytes from ActivityManager.MemoryInfo, or -1 if the query throws.
     */
    public long GetFreeMemorySpace(@NonNull Activity activity) {
        long result = -1;
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            result = info.availMem;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return result;
    }

    public boolean isLowDevice(@NonNull Activity activity) {
        // Any device on Android 7.0 (API 24) or lower counts as low-end without memory being read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return true;
        }
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            // Total RAM of 2 GiB or less also counts as low-end; an exception while querying falls
            // through to false.
            if (info.totalMem <= kLowDeviceMemoryMaxSize) {
                return true;
            }
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return false;
    }

    public String GetOSVersion() {
        return Build.VERSION.RELEASE;

    }

    /**
     * Static, so shared by all instances; IsNativeLoadSuccess only reads it.
     */
    public static boolean IsNativeLoad = false;

    public void preventFreeze(Activity activity) {
        // Kept so the timer task, which runs off the UI thread, can post alpha changes through
        // runOnUiThread.
        mActivity = activity;
        int mask_id = ResourcesHelper.getDrableId(activity, "mask");
        // A zero id means the mask drawable was not found, and the method returns before adding
        // any view or scheduling a task.
        if (mask_id == 0) {
            LogCenter.e("get mask id equal 0");
            return;
        }

        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(mask_id);
        imageView.setAlpha(mCurrentAlpha);
        // The view is a fixed 10 by 10 pixels in the bottom-right corner, on top of the existing
        // content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(10, 10);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        activity.addContentView(imageView, layoutParams);

        // Toggle a tiny, almost invisible view periodically so the screen keeps redrawing
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!mPause) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentAlpha = mCurrentAlpha == 0.004f ? 0.000f : 0.004f;
                            imageView.setAlpha(mCurrentAlpha);
                        }
                    });
                }
            }
        };
        // The first tick comes after 100 ms and then one every 100 ms, so the alpha flips up to
        // ten times a second while mPause is false.
        final long kDuration = 100;
        mTimer.schedule(timerTask, kDuration, kDuration);
    }

    public boolean SetWallPaper(@NonNull Activity act, String wallpapar_full_path) {
        // A null or empty path returns false without calling WallPaperCenter, and any exception
        // from it also becomes false.
        if (TextUtils.isEmpty(wallpapar_full_path)) {
            return false;
        }

        try {
            return WallPaperCenter.SetWallPapar(wallpapar_full_path, act);
        } catch (Exception e) {
            return false;
        }
    }

    public long GetDeviceTotalBytes(Activity activity) {
        return StorageQueryUtil.queryWithStorageManager(activity);
    }
}
