/*
 * On each broadcast, posts a high-priority notification with a custom layout whose title and text
 * are chosen at random from four fixed pairs. It then calls ReminderScheduler.schedule, so each
 * reminder arranges the next. Tapping the notification opens SplashActivity, as does its
 * full-screen intent. The layout's button also opens SplashActivity, with the action
 * "write_diary". Channel id and notification id are both 12345, so a new reminder replaces the
 * previous one.
 */
package com.tortator.grammar.tenses.test.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import reminder.ReminderScheduler;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ReminderNotifierReceiver extends BroadcastReceiver {
    public ReminderNotifierReceiver() {
    }

    /**
     * Public and static, and replaced with a fresh instance on every onReceive.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * Only ever written under the key "Current", so it holds at most one entry, the time of the
     * latest receive.
     */
    private Map<String, String> extras = new HashMap<>();

    public void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentView = new Intent(context, SplashActivity.class);
        intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 12, intentView, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26 (O); creating one with an id that already
        // exists does not fail, so this runs on every reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(String.valueOf(12345), "Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_view);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, String.valueOf(12345))
                        .setCustomContentView(remoteView)
                        .setFullScreenIntent(contentIntent, true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(context.getResources().getString(R.string.notify_content))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Random random = new Random();
        // One of the four messages below, each as likely.
        int value = random.nextInt(4);

        // nextInt(4) yields 0 to 3, so exactly one branch sets both texts.
        if (value == 0) {
            remoteView.setTextViewText(R.id.tv_notifier_title, "2023 CDL Written Test");
            remoteView.setTextViewText(R.id.tv_notifier_content, "Want a 99% chance of passing your DMV Permit Test?");
        } else if (value == 1) {
            remoteView.setTextViewText(R.id.tv_notifier_title, "2023 CDL Written Test");
            remoteView.setTextViewText(R.id.tv_notifier_content, "Pass your CDL permit test the first time with CDL WRITTEN TEST");
        } else if (value == 2) {
            remoteView.setTextViewText(R.id.tv_notifier_title, "2023 CDL Written Test");
            remoteView.setTextViewText(R.id.tv_notifier_content, "DMV Written Test is the best at helping you pass your permit exam");
        } else if (value == 3) {
            remoteView.setTextViewText(R.id.tv_notifier_title, "Permit Exam for Driver's License");
            remoteView.setTextViewText(R.id.tv_notifier_content, "Practice for your CDL written test. Real written driving test questions, 100% free.");
        }

        Intent diaryIntent = new Intent(context, SplashActivity.class);
        // The action makes this Intent differ from contentIntent, so the system keeps two
        // PendingIntents even though both use request code 12.
        diaryIntent.setAction("write_diary");
        diaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent diaryPendingIntent = PendingIntent.getActivity(context, 12, diaryIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.btn_drink_notifier, diaryPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(String.valueOf(12345));
        }

        if (manager != null) {
            // The fixed id 12345 makes each reminder replace the earlier one instead of stacking.
            manager.notify(12345, notificationBuilder.build());
        }
        // The next reminder is scheduled after posting; BootReceiver makes the same call after a
        // reboot.
        ReminderScheduler.schedule(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A 24-hour pattern, e.g. 14:05, in English digits whatever the device locale.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        extras.put("Current", timeFormat.format(System.currentTimeMillis()));
        Log.e("ReminderNotifierReceive", "onReceive: ");
        showNotification(context);
    }


}
