/*
 * Turns scheduled alarms into local notifications. schedule() packs the title, content and
 * notification id into extras and arms an elapsed-realtime AlarmManager alarm whose PendingIntent
 * targets this receiver. When the alarm fires, onReceive builds the notification from those
 * extras, and tapping it opens the app's launch activity. cancel() rebuilds the same PendingIntent
 * from type and flagId and disarms it. The action plus the flagId request code identify an alarm,
 * so scheduling the same pair again replaces the earlier one.
 */
package com.jaltevia.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

// 本地推送：闹钟到点后由此发出通知
public class LocalPushReceiver extends BroadcastReceiver {

    /**
     * Action strings that callers pass as type. onReceive never tells them apart, so only
     * intervalMillis decides whether an alarm repeats.
     */
    public static final String ONCE = "com.jaltevia.core.LOCAL_PUSH_ONCE";
    public static final String EVERY_DAY = "com.jaltevia.core.LOCAL_PUSH_EVERY_DAY";
    private static final String CHANNEL = "karma_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every receive. An existing channel with this id keeps its user settings, so
            // recreating it is harmless; its visible name is the app label.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        // notifyId defaults to 0, and a later notification with the same id replaces the one on
        // screen.
        nm.notify(intent.getIntExtra("notifyId", 0), builder.build());
    }

    /**
     * flagId must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise. Extras are not part of PendingIntent matching, so only the
     * action and the request code identify the alarm.
     */
    private static PendingIntent pendingIntent(Context context, String type, String flagId, Intent extras) {
        Intent intent = new Intent(context, LocalPushReceiver.class).setAction(type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // FLAG_UPDATE_CURRENT swaps the stored extras into an existing matching PendingIntent, so
        // rescheduling also updates the title and content.
        return PendingIntent.getBroadcast(context, Integer.parseInt(flagId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // delayMillis之后提醒；intervalMillis为0时只提醒一次
    public static void schedule(Context context, String type, String flagId, long delayMillis, long intervalMillis,
                                String title, String content, int notifyId) {
        Intent extras = new Intent().putExtra("title", title).putExtra("content", content).putExtra("notifyId", notifyId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot and includes deep sleep. For example, delayMillis
        // 60000 fires one minute from now whatever the wall clock says.
        long triggerAt = SystemClock.elapsedRealtime() + delayMillis;
        if (intervalMillis == 0) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent(context, type, flagId, extras));
        } else {
            // A non-zero interval repeats from triggerAt; for example, 86400000 gives a daily
            // reminder.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, intervalMillis,
                    pendingIntent(context, type, flagId, extras));
        }
    }

    public static void cancel(Context context, String type, String flagId) {
        // Null extras are enough here, since matching depends only on the action and the request
        // code, so pass the same type and flagId used in schedule().
        PendingIntent pi = pendingIntent(context, type, flagId, null);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        // Also invalidates the PendingIntent itself, in addition to removing the alarm.
        pi.cancel();
    }
}
