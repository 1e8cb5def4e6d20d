/*
 * Starts the app for each test and checks the device-facing SDKManager calls against Robolectric
 * shadows. These cover launch type and arguments from links and notification taps, device and
 * storage figures, and the intents started for urls, rating and mail. They also cover toasts,
 * logs, vibration, file writes, wallpapers, scheduled pushes and memory callbacks. Inputs are
 * planted on the shadows of system services and the package manager, and results are read back
 * from those shadows or from UnityApp's captured messages. Each started() call takes the next
 * intent off the shadow's queue, so tests read intents in the order the calls started them.
 */
package lansavan.cd.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.wallpaper.WallpaperShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Launch info, device info, system actions, local pushes and memory warnings, through SDKManager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The package name used as the link scheme and as the store id the rating intent must carry.
     */
    static final String PKG = "jigsaw.coloring.number.art.painting.puzzle";
    private ActivityController<UnityPlayerActivity> controller;
    private SDKManager sdk;
    private Application app;

    @Before
    public void setUp() {
        controller = UnityApp.start();
        sdk = UnityApp.sdk();
        app = RuntimeEnvironment.getApplication();
    }

    static Intent link(String text) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(text));
    }

    /**
     * Registers the package with the shadow package manager so the SDK's installed-app checks can
     * find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        // Idles the main looper first, so notifications posted from alarm or broadcast work have
        // been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void launchInfoAndLinks() {
        // A plain launch has type 0 and no arguments.
        assertEquals(0, sdk.GetEnterType());
        assertEquals("", sdk.GetEnterArgs());
        controller.newIntent(link(PKG + "://level%207"));
        // A view intent with a link gives type 2; the arguments hold the link with %20 decoded,
        // while GetDetailInfoFromFacebook keeps it raw.
        assertEquals(2, sdk.GetEnterType());
        assertEquals(PKG + "://level 7", sdk.GetEnterArgs());
        assertEquals(PKG + "://level 7", sdk.GetFbBuffer());
        assertEquals(PKG + "://level%207", sdk.GetDetailInfoFromFacebook());
        sdk.GameInitFinish();
        // GameInitFinish is called twice, yet the buffered link reaches Unity only once, and the
        // buffer is empty afterwards.
        sdk.GameInitFinish();
        assertEquals(List.of(PKG + "://level 7"), UnityApp.messages("TurnFromFbCallBack"));
        assertEquals("", sdk.GetFbBuffer());
        controller.newIntent(link(PKG + "://next"));
        // After GameInitFinish, a new link is sent to Unity as soon as it arrives.
        assertEquals(PKG + "://next", UnityApp.last("TurnFromFbCallBack"));
    }

    @Test
    public void deviceInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The data partition gets 10 available blocks; at 4096 bytes a block, GetFreeStorageSpace
        // must give 40960.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L << 30, 64L << 30);
        // Total bytes come from StorageStatsManager (64 << 30), not from the StatFs figures.
        assertEquals(64L << 30, sdk.GetDeviceTotalBytes());
        assertEquals(123456, sdk.GetFreeMemorySpace());
        assertEquals(10 * 4096, sdk.GetFreeStorageSpace());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), sdk.GetAvailablePath());
        // 10 dp gives 10 px, a scale of 1 on the test display.
        assertEquals(10, sdk.GetPXByDP(10));
        assertFalse(sdk.IsInstallApp("com.facebook.katana"));
        assertFalse(sdk.IsHook());
        install("com.facebook.katana");
        install("de.robv.android.xposed.installer");
        assertTrue(sdk.IsInstallApp("com.facebook.katana"));
        // Installing the second package turns IsHook true; marking the app debuggable then turns
        // it false again.
        assertTrue(sdk.IsHook());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(sdk.IsHook());
    }

    @Test
    public void beforeInitialisation() {
        // An instance the activity has not set up answers every query with the fallback asserted
        // below: "empty", -1, false, true or "".
        SDKManager.mSDKManager = null;
        SDKManager fresh = SDKManager.getInstance();
        assertEquals("empty", fresh.GetAppVersion());
        assertEquals("empty", fresh.GetSDKVersion());
        assertEquals(-1, fresh.GetDeviceTotalBytes());
        assertEquals(-1, fresh.GetFreeMemorySpace());
        assertEquals(-1, fresh.GetPXByDP(10));
        assertFalse(fresh.IsInstallApp(PKG));
        assertTrue(fresh.IsHook());
        assertFalse(fresh.IsNativeLoadSuccess());
        assertTrue(fresh.isLowDevice());
        assertEquals("", fresh.getDeepLinkInfo());
    }

    @Test
    public void systemActions() throws Exception {
        sdk.OpenUrl("colorpage");
        // Before com.facebook.katana is installed the page opens as a web url; once it is
        // installed, through the fb scheme.
        assertEquals("https://www.facebook.com/colorpage", started().getDataString());
        install("com.facebook.katana");
        sdk.OpenUrl("colorpage");
        assertEquals("fb://page/colorpage", started().getDataString());
        sdk.TurnToRate();
        assertEquals("market://details?id=" + PKG, started().getDataString());
        sdk.SendAndroidEMail("help@example.com", "Hi", "Body");
        // The started intent is a chooser that wraps the mail intent, whose recipients are
        // checked.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        sdk.ShowSystemMsgWindow("title", "saved");
        // The toast shows the message argument, not the title.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        LogCenter.mSwitch = true;
        sdk.Log("from unity");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogCenter.TAG);
        assertEquals("from unity", logs.get(logs.size() - 1).msg);
        sdk.vibrator(3);
        // An argument of 3 must yield this one-entry pattern.
        assertArrayEquals(new long[]{25}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        File out = File.createTempFile("save", ".txt");
        // WriteFile returns true, and the file then holds exactly the given text.
        assertTrue(sdk.WriteFile(out.getPath(), "drawing 1"));
        assertEquals("drawing 1", Files.readString(out.toPath()));
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallPaper() throws Exception {
        File image = File.createTempFile("wall", ".png");
        // A real 4×4 PNG, so decoding yields a bitmap whose width WallpaperShadow records.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        assertTrue(sdk.SetWallPaper(image.getPath()));
        assertEquals(4, WallpaperShadow.wallpaper.getWidth());
        WallpaperShadow.reset();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        File text = File.createTempFile("note", ".png");
        Files.writeString(text.toPath(), "no image");
        assertFalse(sdk.SetWallPaper(""));
        assertFalse(sdk.SetWallPaper(text.getPath() + ".missing"));
        // With invalid image data refused, the text file decodes to nothing, so SetWallPaper must
        // fail.
        assertFalse(sdk.SetWallPaper(text.getPath()));
        // None of the three failing calls stored a wallpaper after the reset.
        assertNull(WallpaperShadow.wallpaper);
    }

    @Test
    public void pushesAlarmsNotificationsAndTaps() throws Exception {
        // Two entries give two alarms, one per entry.
        sdk.OpenPush("[{\"Day\":1,\"Hour\":20,\"Title\":\"Paint\",\"Content\":\"New art\"},"
                + "{\"Day\":3,\"Hour\":9,\"Title\":\"Back\",\"Content\":\"Miss you\"}]");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Firing the earliest alarm posts the notification for the Day 1 entry, with its Content
        // as the text.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Notification posted = notifications().get(0);
        assertEquals("New art", posted.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts UnityPlayerActivity; delivering that intent to the
        // activity gives enter type 1, with the notification text as the arguments.
        posted.contentIntent.send();
        Intent tap = started();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);
        assertEquals(1, sdk.GetEnterType());
        assertEquals("New art", sdk.GetEnterArgs());

        // A boot broadcast posts a second notification with a fixed text.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("Make each day your masterpiece\uD83C\uDFDE",
                notifications().get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void memoryWarningsAndMask() {
        // Each callback sends Unity one message with an empty parameter.
        controller.get().onTrimMemory(20);
        controller.get().onLowMemory();
        assertEquals(List.of(""), UnityApp.messages("OnApplicationReceiveTrimMemory"));
        assertEquals(List.of(""), UnityApp.messages("OnApplicationReceiveMemoryWarning"));
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The mask is the last view added to the content view; its alpha and width are checked
        // exactly as set.
        ImageView mask = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0.004f, mask.getAlpha(), 0f);
        assertEquals(10, mask.getLayoutParams().width);
    }
}
