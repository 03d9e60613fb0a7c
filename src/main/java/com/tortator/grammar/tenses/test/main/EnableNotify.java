/*
 * Shows the daily reminder settings screen that comes before the home screen: an on/off switch,
 * the reminder time, and a button that either asks for the notification permission or moves on.
 * Opening the screen turns the reminder on and schedules it. Every change to the switch or the
 * time is written to AppPrefs first; applyReminderState then reads the stored flag to schedule or
 * cancel the alarm through ReminderScheduler. The right button's label also serves as its state:
 * the click handler compares the text to decide whether to show an ad and leave for HomeActivity,
 * and on Android 13 and later it also requests the permission.
 */
package com.tortator.grammar.tenses.test.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.rey.material.widget.RelativeLayout;

import listener.ClickCallback;
import reminder.ReminderScheduler;
import util.AppPrefs;
import util.ThemeUtil;
import base.AudioBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EnableNotify extends AudioBaseActivity {
    /**
     * Switch icon. Its on or off drawable is set by hand next to each change of the stored enabled
     * flag, so the icon and the flag only agree if both are updated together.
     */
    private ImageView notifyImage;
    /**
     * reminderTimeText shows the saved reminder time as HH:mm. rightTitle is the button label that
     * the click handler reads back as state.
     */
    private CustomTextView reminderTimeText, rightTitle;
    private RelativeLayout rightMenu;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fragment_second);
        notifyImage = findViewById(R.id.image_notification);
        reminderTimeText = findViewById(R.id.tv_time);
        rightMenu = findViewById(R.id.rltRightMenu);
        rightTitle = findViewById(R.id.rightTitle);
        // A stored time of 0 means no time was saved yet, so the current time is shown and saved
        // as the default. For example, first opening the screen at 07:45 shows "07:45" and stores
        // that moment's millis.
        if (AppPrefs.getReminderTime() == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            reminderTimeText.setText(sdf.format(new Date()));
            AppPrefs.saveReminderTime(Calendar.getInstance().getTimeInMillis());
        } else {
            // Only the hour and minute of the saved moment are displayed, formatted in the
            // device's default locale.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AppPrefs.getReminderTime());
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            reminderTimeText.setText(sdf.format(calendar.getTime()));
        }
        // Entering this screen always enables the reminder, even if it was off before, and
        // schedules it through applyReminderState.
        AppPrefs.setReminderEnabled(true);
        notifyImage.setImageResource(R.drawable.ic_switch_on);
        applyReminderState();
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions go straight to the "Go to main" label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The "Go to main" literal set here and in the callbacks must match the comparison
                // in the click handler exactly. If one copy of the text changes without the
                // others, the button stops leaving the screen.
                rightTitle.setText("Grant permission");
            } else {
                rightTitle.setText("Go to main");
            }
        } else {
            rightTitle.setText("Go to main");
        }
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "Go to main", an ad is shown and openHome runs only after the ad closes.
                if (rightTitle.getText().equals("Go to main")) {
                    AdmobNativeAdManager.getInstance().showAd(EnableNotify.this, new AdmobNativeAdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openHome();
                        }
                    });
                }
                // This block also runs after the ad branch above. When the label was already "Go
                // to main" and permission is granted, it only applies the switch's state again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Dexter shows the system request. Whichever listener method or error
                        // listener ends the request sets the label to "Go to main", so the next
                        // tap leaves for home.
                        Dexter.withContext(EnableNotify.this).withPermission(Manifest.permission.POST_NOTIFICATIONS).withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                AppPrefs.setReminderEnabled(true);
                                rightTitle.setText("Go to main");
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A refusal turns the reminder fully off: the stored flag, the
                                // switch icon and the scheduled alarm.
                                AppPrefs.setReminderEnabled(false);
                                notifyImage.setImageResource(R.drawable.ic_switch_off);
                                applyReminderState();
                                rightTitle.setText("Go to main");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing at once skips any rationale UI and lets the system
                                // dialog appear. An exception from the token is ignored.
                                try {
                                    token.continuePermissionRequest();
                                } catch (Exception e) {
                                }
                            }
                        }).withErrorListener(new PermissionRequestErrorListener() {
                            @Override
                            public void onError(DexterError error) {
                                // A Dexter error is handled the same way as a denial.
                                AppPrefs.setReminderEnabled(false);
                                notifyImage.setImageResource(R.drawable.ic_switch_off);
                                applyReminderState();
                                rightTitle.setText("Go to main");
                            }
                        }).check();
                    } else {
                        applyReminderState();
                        rightTitle.setText("Go to main");

                    }
                } else {
                    applyReminderState();
                    rightTitle.setText("Go to main");

                }
            }

        });
        View notifyRow = findViewById(R.id.btn_notify);
        notifyRow.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // This toggles the stored flag; turning the reminder off also cancels the alarm.
                boolean isEnabled = AppPrefs.isReminderEnabled();
                if (isEnabled) {
                    notifyImage.setImageResource(R.drawable.ic_switch_off);
                    AppPrefs.setReminderEnabled(false);
                    applyReminderState();
                } else {
                    notifyImage.setImageResource(R.drawable.ic_switch_on);
                    AppPrefs.setReminderEnabled(true);
                    applyReminderState();
                }
            }
        });
        View timeRow = findViewById(R.id.btn_reminder_time);
        timeRow.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // The time can only be changed while the reminder is enabled. Taps on the row
                // while it is disabled do nothing.
                if (AppPrefs.isReminderEnabled()) {
                    long savedTime = AppPrefs.getReminderTime();
                    // The calendar starts from the saved moment, so the picker opens at the saved
                    // hour and minute. The saved date is kept when only the hour and minute are
                    // replaced.
                    final Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeInMillis(savedTime);
                    // The trailing true argument selects the 24-hour picker, matching the HH:mm
                    // display format.
                    TimePickerDialog dialog = new TimePickerDialog(EnableNotify.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Example: with 08:30 saved and 21:05 picked, the same day at 21:05 is
                            // stored (seconds and millis unchanged), the alarm is rescheduled, and
                            // the stored value is read back to show "21:05".
                            currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            currentTime.set(Calendar.MINUTE, minute);
                            AppPrefs.saveReminderTime(currentTime.getTimeInMillis());
                            applyReminderState();
                            long newTime = AppPrefs.getReminderTime();
                            Calendar updatedTime = Calendar.getInstance();
                            updatedTime.setTimeInMillis(newTime);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            reminderTimeText.setText(sdf.format(updatedTime.getTime()));
                        }
                    }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true);
                    dialog.setTitle("Set reminder time");
                    // Button colors are set in onShow because the dialog's buttons exist only once
                    // it is shown. Both buttons use the same theme attribute.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            int okColor = ThemeUtil.resolveColor(EnableNotify.this, R.attr.color_text_item_setting);
                            int cancelColor = ThemeUtil.resolveColor(EnableNotify.this, R.attr.color_text_item_setting);
                            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            okButton.setTextColor(okColor);
                            cancelButton.setTextColor(cancelColor);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * This schedules when enabled and cancels the alarm when not.
     */
    private void applyReminderState() {
        // The flag is read from AppPrefs, so callers must store the new flag before calling this.
        boolean isEnabled = AppPrefs.isReminderEnabled();
        if (isEnabled) {
            ReminderScheduler.schedule(this);
        } else {
            ReminderScheduler.cancel(this);
        }
    }

    public void openHome() {
        // Stores true under "show_first" before starting HomeActivity. finish removes this screen
        // from the back stack, so Back from home cannot return here.
        AppPrefs.putBoolean("show_first", true);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
