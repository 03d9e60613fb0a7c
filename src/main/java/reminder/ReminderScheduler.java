package reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.AlarmManagerCompat;

import com.tortator.grammar.tenses.test.helper.ReminderNotifierReceiver;

import java.util.Calendar;

import util.AppPrefs;

/**
 * Sets the alarm of the daily reminder. Only the hour and minute of the saved reminder time count:
 * the alarm goes off at their next occurrence (today if still ahead, else tomorrow) and replaces
 * any alarm set before. The receiver calls this again after each reminder for the next day.
 */
public class ReminderScheduler {
    /**
     * Shared by schedule and cancel. A different code would make a second alarm that cancel cannot
     * reach.
     */
    private static final int REQUEST_CODE = 1001;

    public static void schedule(Context context) {
        // A disabled reminder sets nothing, and any earlier alarm stays in place until cancel is
        // called.
        if (!AppPrefs.isReminderEnabled()) {
            return;
        }
        // With no saved time (0), this is the local clock time of the epoch instant, which is
        // 00:00 in UTC.
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(AppPrefs.getReminderTime());
        Calendar next = Calendar.getInstance();
        // Example: saved 08:30 and now 09:00 gives 08:30 tomorrow. Now 08:00 gives 08:30 today.
        next.set(Calendar.HOUR_OF_DAY, saved.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, saved.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // <= sends a time equal to now to tomorrow, so the alarm does not fire at once.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding to DAY_OF_MONTH rolls over month and year ends, e.g. 31 Dec becomes 1 Jan.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent alarm = alarmIntent(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms need the user's permission from Android 12; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
            AlarmManagerCompat.setAndAllowWhileIdle(manager, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(manager, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
        }
    }

    /** Takes back the alarm that schedule set, for a reminder that is turned off. */
    public static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
    }

    /** The same request code and receiver each time, so cancel matches what schedule set. */
    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, ReminderNotifierReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
