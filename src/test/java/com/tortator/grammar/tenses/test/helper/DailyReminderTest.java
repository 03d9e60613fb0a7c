/*
 * Exercises the daily reminder under Robolectric. A saved reminder time and a simulated boot
 * broadcast should leave one alarm at the next occurrence of that hour and minute. Firing that
 * alarm should post the notification and queue the next alarm. Both tests share the application
 * context and the shadow alarm manager, and they read alarms only after idling the main looper,
 * since the boot receiver's work runs only when the looper is drained.
 */
package com.tortator.grammar.tenses.test.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;

import util.AppPrefs;

/** The daily reminder: alarm after boot at the saved time, the notification it posts, the next alarm. */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the real AlarmManager lets the tests read and fire scheduled alarms instead of
     * waiting on wall-clock time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Saves the reminder at now + offset on another day (only hour and minute count), then boots. */
    private ScheduledAlarm bootWithReminderAt(long now, long offset) {
        // Moving the instant back three whole days keeps the hour and minute of now + offset but
        // puts the stored time in the past. The code under test must therefore rebuild today's or
        // tomorrow's occurrence rather than reuse the saved instant. For example, at 10:20 with a
        // one-hour offset it stores 11:20 three days earlier.
        AppPrefs.saveReminderTime(now + offset - 3 * AlarmManager.INTERVAL_DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is handled on the main looper, so no alarm exists until the looper is
        // drained.
        ShadowLooper.idleMainLooper();
        // This returns null when nothing was scheduled, which the disabled case relies on.
        return alarms.peekNextScheduledAlarm();
    }

    /** The same wall-clock minute as at, days later. */
    private static long minuteOf(long at, int days) {
        // The result is built with a Calendar so that DAY_OF_MONTH arithmetic keeps the wall-clock
        // time across a daylight-saving change, which adding days of milliseconds would not.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        // Seconds and milliseconds are cleared because the reminder is kept only to the minute;
        // 10:20:37.412 with days 1 becomes 10:20:00.000 on the next day.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    @Test
    public void bootSchedulesAlarmThatNotifiesAndReschedules() {
        AppPrefs.setReminderEnabled(true);
        long now = System.currentTimeMillis();
        ScheduledAlarm alarm = bootWithReminderAt(now, AlarmManager.INTERVAL_HOUR);
        // One hour ahead is still later today, so the trigger is today at that minute.
        assertEquals(minuteOf(now + AlarmManager.INTERVAL_HOUR, 0), alarm.triggerAtTime);
        // The alarm's PendingIntent must be aimed at the notifier receiver, or firing it would
        // post nothing.
        assertEquals(ReminderNotifierReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm sends its broadcast, and the idle lets the receiver run before the
        // notification is read.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The notification is looked up by the id 12345, which must match the id the receiver
        // posts under.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(12345);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notify_content), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // Inflating the RemoteViews into a throwaway parent is how the texts of the custom layout
        // become readable.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        String title = ((TextView) shown.findViewById(R.id.tv_notifier_title)).getText().toString();
        String content = ((TextView) shown.findViewById(R.id.tv_notifier_content)).getText().toString();
        // The failure message is the title itself, so a mismatch shows which heading was posted.
        assertTrue(title, Arrays.asList("2023 CDL Written Test", "Permit Exam for Driver's License",
                app.getString(R.string.app_name)).contains(title));
        assertTrue(content.length() > 0);
        // the receiver sets the next alarm for the same minute
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Same trigger time but a different object shows the receiver scheduled a fresh alarm for
        // the next day's minute.
        assertNotSame(alarm, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void noneWhenOffElseNextOccurrenceTodayIfAheadElseTomorrow() {
        long now = System.currentTimeMillis();
        // The reminder starts disabled, so boot schedules nothing and the peek returns null.
        assertNull(bootWithReminderAt(now, AlarmManager.INTERVAL_HOUR));

        AppPrefs.setReminderEnabled(true);
        // A time two hours ahead falls today.
        assertEquals(minuteOf(now + 2 * AlarmManager.INTERVAL_HOUR, 0),
                bootWithReminderAt(now, 2 * AlarmManager.INTERVAL_HOUR).triggerAtTime);
        // A time two hours behind has already passed today, so the alarm moves to the same minute
        // tomorrow (days = 1).
        assertEquals(minuteOf(now - 2 * AlarmManager.INTERVAL_HOUR, 1),
                bootWithReminderAt(now, -2 * AlarmManager.INTERVAL_HOUR).triggerAtTime);
        // Each boot replaces the earlier alarm instead of adding one, so two boots with the
        // reminder on leave a single pending alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
