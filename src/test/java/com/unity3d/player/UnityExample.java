/*
 * Runs as a single JUnit test. play prepares the device, launches the activity, then walks the
 * calls file line by line, sending each line to settle, to the permission answer or to a
 * reflective SDKManager call. After every call it drains and prints what the activity started,
 * scheduled or posted. An open permission request is kept in dialog until an allow line answers
 * it, and shown and toasts make sure each item is printed only once.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.wallpaper.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceCodecs;

/**
 * Plays Unity's part: starts the app, then replays the calls file named by -Dunity.calls
 * (example/calls.txt by default) against SDKManager by reflection, as Unity's C# does, and
 * prints each return value. A line is the method name and its arguments, tab-separated;
 * "wait<TAB>ms" lets background work finish; "allow<TAB>permission" is the user tapping Allow
 * on the last permission request. What the app starts for the user (a chooser, a page), and
 * the toasts, alarms and notifications it makes, are printed; an activity started for a result
 * is closed with RESULT_OK.
 *
 * The device is set up as a phone before the start: it has an AVC encoder, undecodable data
 * gives no bitmap, the store lists the product details of each "store<TAB>details JSON" line
 * (it still sells nothing: every flow comes back canceled), and a file 2.dat beside the calls
 * file is the cached product config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class UnityExample {
    @Test
    public void play() throws Exception {
        // The default path is relative, so it is resolved against the working directory of the
        // test run.
        Path calls = Paths.get(System.getProperty("unity.calls", "example/calls.txt"));
        List<String> lines = Files.readAllLines(calls, StandardCharsets.UTF_8);
        // All device set-up happens before UnityApp.launch, so the app sees the codec, the
        // decoding rule, the store details and the cached config from its first start.
        DeviceCodecs.registerAvcEncoder();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Path config = calls.resolveSibling("2.dat");
        if (Files.exists(config)) {
            // Files.copy throws if 2.dat already exists in the app's files directory.
            Files.copy(config, RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("2.dat"));
        }
        List<String> store = new ArrayList<>();
        // Store lines are gathered in a first pass because the details must be registered before
        // launch; the main loop skips them.
        for (String line : lines) {
            if (line.startsWith("store\t")) {
                store.add(line.substring("store\t".length()));
            }
        }
        BillingClient.setSkuDetails(store.toArray(new String[0]));

        ActivityController<UnityPlayerActivity> controller = UnityApp.launch();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager notices = shadowOf(activity.getSystemService(NotificationManager.class));
        // The set is identity based, so each alarm or notification object is printed once however
        // often the shadows list it again.
        Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        int toasts = 0;
        ShadowActivity.IntentForResult dialog = null;
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("store\t")) {
                continue;
            }
            // A limit of -1 keeps trailing empty fields, so an empty last argument still counts
            // toward the parameter count.
            String[] parts = line.split("\t", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            if (parts[0].equals("wait")) {
                UnityApp.settle(Long.parseLong(args[0]));
                continue;
            }
            if (parts[0].equals("allow")) {
                // The permission dialog answers, as Android's does, through the activity result.
                String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
                shadowOf(activity.getApplication()).grantPermissions(args[0]);
                int[] results = new int[asked.length];
                for (int i = 0; i < asked.length; i++) {
                    results[i] = activity.checkSelfPermission(asked[i]);
                }
                System.out.println("> allow " + args[0]);
                shadow.receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                // Waits 100 ms so the work the grant releases can finish before the next line.
                UnityApp.settle(100);
                continue;
            }
            Object result = call(UnityApp.sdk(), parts[0], args);
            // Arguments print as [a, b], and a void method prints null, because that is what
            // invoke returns for it.
            System.out.println("> " + parts[0] + Arrays.toString(args) + " = " + result);
            UnityApp.settle(50);
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                // This also pops the plain started-activity queue so that it stays in step with
                // the for-result queue.
                shadow.getNextStartedActivity();
                System.out.println("  started: " + started.intent);
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    dialog = started; // open until the user answers it
                } else if (started.requestCode >= 0) {
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
                }
            }
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shown.add(alarm)) {
                    // Prints each new alarm's trigger time and the title extra of the intent saved
                    // in its PendingIntent.
                    System.out.println("  alarm at " + new Date(alarm.getTriggerAtMs()) + ": " + shadowOf(alarm.operation)
                            .getSavedIntent().getStringExtra(NotificationCenter.EXTRA_TITLE));
                }
            }
            for (Notification posted : notices.getAllNotifications()) {
                if (shown.add(posted)) {
                    System.out.println("  notification: " + posted.extras.getString(Notification.EXTRA_TITLE));
                }
            }
            // Only the latest toast's text is printed, so several toasts from a single call show
            // as one line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Moving the activity through pause, stop and destroy runs the app's teardown code at the
        // end.
        controller.pause().stop().destroy();
    }

    private static Object call(SDKManager sdk, String name, String[] args) throws Exception {
        // The first public method with a matching name and argument count wins; getMethods returns
        // methods in no set order, so overloads of equal arity are not told apart.
        for (Method method : SDKManager.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return method.invoke(sdk, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /**
     * Only int, long, double and boolean parameters are parsed, and every other type gets the raw
     * text: "25" for an int becomes 25, and "yes" for a boolean becomes false.
     */
    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }
}
