/*
 * Reschedules the app's reminders after the device finishes booting.
 */
package com.tortator.grammar.tenses.test.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import reminder.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Prefixing "" turns a null action into "null", so equals cannot throw.
        String action = "" + intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ReminderScheduler.schedule(context);
        }
    }
}
