/*
 * Schedules and shows local notifications. RegisterPush packs the title and content into a
 * broadcast aimed at this receiver and hands it to AlarmManager. When the alarm fires, onReceive
 * passes the extras to ShowNotification. It builds the notification and attaches a tap intent
 * carrying the same extras, but only when SDKManager.getUnityPlayerActivityClass returns a class.
 */
package lansavan.cd.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Local pushes. RegisterPush sets an alarm whose broadcast comes back to this receiver, which
 * posts the notification; tapping it opens the Unity activity with the push's extras, which
 * IntentCenter reads as a push start.
 */
public class NotificationCenter extends BroadcastReceiver {
    public static final String EXTRA_TITLE = "lansavan.push.title";
    public static final String EXTRA_CONTENT = "lansavan.push.content";
    private static final String CHANNEL_ID = "local_push";

    /**
     * Schedules a notification {@code day} days from today at {@code hour}:00. One alarm per day
     * and hour: registering the same slot again replaces it.
     */
    public static void RegisterPush(Context context, String title, String content, int hour, int day) {
        Calendar when = Calendar.getInstance();
        // The day is added before the hour is set, so day 0 with an hour already past today gives
        // a time in the past, which AlarmManager delivers at once.
        when.add(Calendar.DAY_OF_YEAR, day);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, 0);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, NotificationCenter.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        // The request code day * 24 + hour names the slot, e.g. day 1 at 20:00 gives 44; with the
        // same code and target, FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent operation = PendingIntent.getBroadcast(context, day * 24 + hour, intent, pendingFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), operation);
        LogCenter.eTest("push at " + when.getTime() + ": " + title);
    }

    /** Posts the notification now. The same title and content replace an earlier one. */
    public static void ShowNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // From Android O a notification needs a channel; creating one that already exists does
            // not duplicate it, so this runs on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // A platform icon is used when the app declares none, because a notification without a
        // small icon cannot be posted.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);

        // The same title and content hash to the same id, which replaces the shown notification
        // and also reuses its tap PendingIntent.
        int id = Objects.hash(title, content);
        Class<?> activityClass = SDKManager.getUnityPlayerActivityClass(context);
        if (activityClass != null) {
            Intent open = new Intent(context, activityClass);
            // With SINGLE_TOP, an activity already on top receives the push as a new intent
            // instead of being stacked again.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            open.putExtra(EXTRA_TITLE, title);
            open.putExtra(EXTRA_CONTENT, content);
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, pendingFlags()));
        }
        manager.notify(id, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT));
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists from API 23 and later versions demand an explicit mutability flag,
        // so the code adds it whenever the flag is available.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
