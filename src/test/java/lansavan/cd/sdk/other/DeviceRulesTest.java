/*
 * Checks, under Robolectric, the rules behind the SDK's launch reading, deep link parsing, push
 * scheduling, vibration strength and low-memory check. Each test starts the app through UnityApp
 * with an empty deep link in AnalyticsControl, so no link from an earlier test leaks in. It then
 * calls SDKManager or IntentCenter and reads the outcome back from Robolectric's shadows of
 * AlarmManager, Vibrator and ActivityManager.
 */
package lansavan.cd.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.vibrator.StepSegment;

import com.plugin.analytics.AnalyticsControl;

import java.util.Calendar;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.push.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVibrator;

/** The rules the launch, push and device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    private SDKManager sdk;
    private Activity activity;

    @Before
    public void setUp() {
        // Cleared before the app starts, so the first assert in deepLinkInfo sees no link.
        AnalyticsControl.setDeepLink("");
        activity = UnityApp.start().get();
        sdk = UnityApp.sdk();
    }

    /**
     * Runs IntentCenter over a fresh activity built with this intent and never started, so only
     * the intent decides the launch type.
     */
    private static IntentCenter read(Intent intent) {
        IntentCenter center = new IntentCenter();
        center.getIntentInfo(Robolectric.buildActivity(Activity.class, intent).get());
        return center;
    }

    @Test
    public void launchTypes() {
        // An extra under EXTRA_CONTENT, even a null one, makes a push launch (type 1) with empty
        // content. A bare VIEW intent is type 0. A link whose escape %zz cannot be decoded is
        // still type 2, and it is kept raw in the receive buffer.
        IntentCenter push = read(new Intent().putExtra(NotificationCenter.EXTRA_CONTENT, (String) null));
        assertEquals(1, push.getLaunchType());
        assertEquals("", push.getLaunchContent());
        assertEquals(0, read(new Intent(Intent.ACTION_VIEW)).getLaunchType());
        IntentCenter bad = read(DeviceJobsTest.link("a://b%zz"));
        assertEquals(2, bad.getLaunchType());
        assertEquals("a://b%zz", bad.getFbReceiveBuffer());
    }

    @Test
    public void deepLinkInfo() {
        assertEquals("", sdk.getDeepLinkInfo());
        // The percent-encoded URL is decoded first, and only its host is kept; the path and query
        // are dropped.
        AnalyticsControl.setDeepLink("https%3A%2F%2Fexample.com%2Fart%3Fid%3D3");
        assertEquals("example.com", sdk.getDeepLinkInfo());
        // With the package as scheme and an empty host, the path is returned instead.
        AnalyticsControl.setDeepLink(DeviceJobsTest.PKG + ":///art7");
        assertEquals("/art7", sdk.getDeepLinkInfo());
    }

    @Test
    public void pushSchedule() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Neither text that is not JSON nor a lone object outside an array schedules an alarm.
        sdk.OpenPush("not json");
        sdk.OpenPush("{\"Day\":1,\"Hour\":8}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The second call differs only in Content, yet a single alarm remains rather than two.
        sdk.OpenPush("[{\"Day\":2,\"Hour\":20,\"Title\":\"a\",\"Content\":\"b\"}]");
        sdk.OpenPush("[{\"Day\":2,\"Hour\":20,\"Title\":\"a\",\"Content\":\"c\"}]");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The expected trigger is two days ahead at 20:00:00.000 local time. For example, a call
        // at 09:15 on the 10th gives the 12th at 20:00.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 2);
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), 20, 0, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    /** Robolectric keeps the last vibration's segments in a protected field. */
    private static final class Vibration extends ShadowVibrator {
        /**
         * Takes the amplitude of the first segment of the last effect, as a fraction of 255.
         */
        static float amplitude() {
            return ((StepSegment) vibrationEffectSegments.get(0)).getAmplitude();
        }
    }

    @Test
    public void vibratorAmplitude() {
        // Expected amplitudes: 3 gives 15/255, 0 is raised to the floor of 1/255, and 100
        // saturates at 1.0.
        sdk.vibrator(3);
        assertEquals(15 / 255f, Vibration.amplitude(), 1e-6);
        sdk.vibrator(0);
        assertEquals(1 / 255f, Vibration.amplitude(), 1e-6);
        sdk.vibrator(100);
        assertEquals(1f, Vibration.amplitude(), 1e-6);
    }

    @Test
    public void lowDeviceThreshold() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is exactly 2 GiB (2,147,483,648 bytes). At that size the device counts as low
        // and one byte more it does not, so the limit is total memory of at most 2 GiB.
        memory.totalMem = 2L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertTrue(sdk.isLowDevice());
        memory.totalMem++;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertFalse(sdk.isLowDevice());
    }
}
