/*
 * Drives the settings screen under Robolectric, opening it from the intent Home's settings row
 * starts rather than building it directly. One test walks through the font step, the audio row,
 * the reminder switch and time picker, and the back button in that order. Each step depends on the
 * state left by the one before: the time row only opens a picker while the reminder is on, and
 * every alarm check reads the same shadow AlarmManager. Values are read back through AppPrefs, so
 * each step checks both the screen and what was stored.
 */
package com.tortator.grammar.tenses.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.helper.ReminderNotifierReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import util.AppPrefs;

/** Settings opened from Home's drawer: font size, question audio, daily reminder on/off and time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fontSizeAudioAndReminder() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before Home opens, so every later step runs with notifications already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lnSetting).performClick();
        // Built from the intent Home recorded, so any extras or flags Home adds reach the settings
        // screen as they would on a device.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Font size: the bar stores the step and the sample (16sp) is resized live: 16 - 3 + (4 + 1)
        ((SeekBar) settings.findViewById(R.id.sbChangeFont)).setProgress(4);
        // The preference keeps the raw bar step (4), not the resulting text size.
        assertEquals(4, AppPrefs.getInt("font_setting_size"));
        // The sample is found by position as the second child of the main content layout, so
        // reordering that layout breaks this lookup.
        TextView sample = (TextView) ((ViewGroup) settings.findViewById(R.id.rltMain_content)).getChildAt(1);
        assertEquals(app.getString(R.string.font_sample), sample.getText().toString());
        // Worked: 16 - 3 + (4 + 1) = 18; getTextSize returns pixels, so expecting 18f relies on
        // one sp being one pixel in this environment.
        assertEquals(18f, sample.getTextSize(), 0.01f);

        // Audio: tapping the row turns the question audio off
        SwitchCompat audio = settings.findViewById(R.id.swAudio);
        // Audio starts enabled on fresh preferences.
        assertTrue(audio.isChecked());
        // The click goes to the row layout, not the switch, and the row is what flips the switch.
        settings.findViewById(R.id.rltAudio).performClick();
        assertFalse(audio.isChecked());
        // The default of true means a missing key would read as on, so only a stored false passes.
        assertFalse(AppPrefs.getBoolean("audio_setting", true));

        // Reminder on (its alarm set at once), then a time picked: stored, shown, and the alarm set to that time
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists beforehand, so the not-null check after the click proves that enabling
        // the reminder scheduled one.
        assertNull(alarms.getNextScheduledAlarm());
        settings.findViewById(R.id.rltReminder).performClick();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.swReminder)).isChecked());
        assertTrue(AppPrefs.isReminderEnabled());
        assertNotNull(alarms.getNextScheduledAlarm());
        TextView time = settings.findViewById(R.id.tvTime);
        time.performClick();
        // The latest dialog must be the TimePickerDialog the time row just opened, or the cast
        // fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown time is zero-padded 24-hour "HH:mm".
        assertEquals("07:45", time.getText().toString());
        Calendar saved = Calendar.getInstance();
        // Only hour and minute of the stored millis are checked, not the date.
        saved.setTimeInMillis(AppPrefs.getReminderTime());
        assertEquals(7, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, saved.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent must target the reminder receiver.
        assertEquals(ReminderNotifierReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Reminder off: stored, its alarm cancelled, and the time can no longer be edited
        settings.findViewById(R.id.rltReminder).performClick();
        assertFalse(AppPrefs.isReminderEnabled());
        assertNull(alarms.getNextScheduledAlarm());
        Dialog before = ShadowDialog.getLatestDialog();
        time.performClick();
        // The same dialog object before and after the tap means no new picker opened while the
        // reminder is off.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Back after a font change returns to Home, clearing the screens above it
        settings.findViewById(R.id.btn_back).performClick();
        // Back starts Home with CLEAR_TOP rather than simply finishing.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Back starts exactly one activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
