/*
 * Settings screen for text size, an audio setting and a daily reminder with its time. The font
 * seek bar writes its value to AppPrefs and refreshes every CustomTextView under the main content.
 * If the size changed during the visit, back relaunches HomeActivity instead of just returning.
 * The audio and reminder rows toggle their switches, and the switch listeners save the choice; the
 * reminder path first asks for POST_NOTIFICATIONS on Android 13 and later, then schedules or
 * cancels through ReminderScheduler. The reminder time is shown as HH:mm and can be changed in a
 * time picker only while the reminder is enabled.
 */
package com.tortator.grammar.tenses.test.main;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import base.AudioBaseActivity;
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
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;
import com.xw.repo.BubbleSeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import reminder.ReminderScheduler;
import util.AppPrefs;
import util.ThemeUtil;

public class SettingsActivity extends AudioBaseActivity {
    private BubbleSeekBar fontSizeSeekBar;
    private FrameLayout backButton;
    private RelativeLayout reminderLayout;
    private SwitchCompat reminderSwitch;
    private CustomTextView timeText;

    /**
     * The font size is read once in onCreate, before any listener can change it, and onBackPressed
     * compares the current value against it. The -1 only holds until loadFontSize runs.
     */
    private int savedFontSize = -1;

    /**
     * The method walks the view tree depth-first, recursing into every nested ViewGroup and
     * calling refreshTextSize on each CustomTextView leaf. This way the new preference reaches
     * views already on screen without rebuilding the layout.
     */
    private void refreshTextTree(ViewGroup tree) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            View child = tree.getChildAt(i);
            if (child instanceof ViewGroup) {
                refreshTextTree((ViewGroup) child);
            } else if (child instanceof CustomTextView) {
                ((CustomTextView) child).refreshTextSize();
            }
        }
    }

    private void setupListeners() {
        fontSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Both the change callback and the final callback save the progress and refresh,
                // so the text follows the thumb while it is dragged and the last value is kept
                // when it settles.
                AppPrefs.putInt("font_setting_size", progress);
                refreshTextTree((ViewGroup) findViewById(R.id.rltMain_content));
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                AppPrefs.putInt("font_setting_size", progress);
                refreshTextTree((ViewGroup) findViewById(R.id.rltMain_content));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout rltAudioLayout = findViewById(R.id.rltAudio);
        SwitchCompat swAudio = findViewById(R.id.swAudio);
        // The switch gets its state from the preference before its listener is attached, so this
        // initial value is not written back.
        swAudio.setChecked(AppPrefs.getBoolean("audio_setting", true));
        swAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                AppPrefs.putBoolean("audio_setting", checked);
            }
        });
        rltAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row click flips the switch against the stored value, and the switch listener
                // then saves the new value, which keeps the preference and the switch in step.
                swAudio.setChecked(!AppPrefs.getBoolean("audio_setting", true));
            }
        });

        timeText = (CustomTextView) findViewById(R.id.tvTime);

        reminderSwitch = (SwitchCompat) findViewById(R.id.swReminder);
        reminderLayout = (RelativeLayout) findViewById(R.id.rltReminder);
        // The reminder switch also gets its start state before its change listener is attached at
        // the end of this method, so opening the screen saves and schedules nothing.
        reminderSwitch.setChecked(AppPrefs.isReminderEnabled());
        // This click saves nothing itself: setChecked fires the switch listener further down, and
        // that listener stores the flag and schedules or cancels the reminder.
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android 13+ : phải xin POST_NOTIFICATIONS trước khi bật reminder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the toggle is put off: Dexter asks the user, and the
                    // switch flips only after a grant.
                    Dexter.withContext(SettingsActivity.this)
                            .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    // setChecked runs the switch listener at once, which now finds
                                    // the permission granted and saves the flag, so the check that
                                    // follows reads the new value.
                                    reminderSwitch.setChecked(!AppPrefs.isReminderEnabled());
                                    if (AppPrefs.isReminderEnabled()) {
                                        timeText.setTextColor(Color.parseColor("#00A57A"));
                                    } else {
                                        timeText.setTextColor(Color.parseColor("#8000A57A"));
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    reminderSwitch.setChecked(false);
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                    // Continuing the request when a rationale is due lets the
                                    // system permission dialog appear straight away, without a
                                    // custom explanation.
                                    try { token.continuePermissionRequest(); } catch (Exception ignored) {}
                                }
                            })
                            .withErrorListener(new PermissionRequestErrorListener() {
                                @Override
                                public void onError(DexterError error) {
                                    reminderSwitch.setChecked(false);
                                    Toast.makeText(SettingsActivity.this,
                                            "Please give POST_NOTIFICATIONS Permission to Receive daily practice reminders. You can turn off the reminder any time you want afterward.",
                                            Toast.LENGTH_LONG).show();
                                }
                            })
                            .check();
                    // The return keeps the plain toggle below from running while the request is
                    // still open.
                    return;
                }

                reminderSwitch.setChecked(!AppPrefs.isReminderEnabled());
            }
        });
        // The stored reminder time is shown as 24-hour HH:mm in the device locale. Any exception
        // leaves the text and colour as the layout sets them.
        try {
            long checkTime = AppPrefs.getReminderTime();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(checkTime);
            SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeText.setText(mDateFormat.format(mCalendar.getTime()));
            // One colour marks an enabled reminder and the other a disabled one, and every path
            // that changes the flag sets one of these two.
            if (AppPrefs.isReminderEnabled()) {
                timeText.setTextColor(Color.parseColor("#00A57A"));
            } else {
                timeText.setTextColor(Color.parseColor("#8000A57A"));
            }
        } catch (Exception e) {

        }
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time can be edited only while the reminder is on, and taps are ignored
                // otherwise.
                if (AppPrefs.isReminderEnabled()) {
                    long checkTime = AppPrefs.getReminderTime();
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(checkTime);
                    // The picker starts at the stored hour and minute and uses the 24-hour view,
                    // set by the final true argument.
                    final TimePickerDialog dialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only the hour and minute are replaced on the calendar built from the
                            // stored millis, so its date and seconds carry over. For example, with
                            // 08:30 stored, picking 19:05 saves the same date at 19:05 and the
                            // label becomes "19:05".
                            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mCalendar.set(Calendar.MINUTE, minute);
                            AppPrefs.saveReminderTime(mCalendar.getTimeInMillis());
                            // The time is saved before scheduleReminder runs, and the label is
                            // then rebuilt from the stored value rather than taken from the picker
                            // arguments.
                            scheduleReminder();
                            long checkTime = AppPrefs.getReminderTime();
                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.setTimeInMillis(checkTime);
                            SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            timeText.setText(mDateFormat.format(mCalendar.getTime()));
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    dialog.setTitle("Set reminder time");
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // Both dialog buttons take the theme's setting-item text colour,
                            // resolved from the tapped view's context. This is done in onShow
                            // because the dialog's buttons exist only once it is shown.
                            int okColor = ThemeUtil.resolveColor(view.getContext(), R.attr.color_text_item_setting);
                            int cancelColor = ThemeUtil.resolveColor(view.getContext(), R.attr.color_text_item_setting);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(okColor);
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
                        }
                    });
                    dialog.show();
                }
            }
        });
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Only switching on needs the permission, so switching off always goes straight to
                // saving and cancelling.
                if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Dexter.withContext(SettingsActivity.this)
                            .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    // checked is always true on this path, so a grant enables the
                                    // reminder and schedules it.
                                    AppPrefs.setReminderEnabled(checked);
                                    scheduleReminder();
                                    if (checked) {
                                        timeText.setTextColor(Color.parseColor("#00A57A"));
                                    } else {
                                        timeText.setTextColor(Color.parseColor("#8000A57A"));
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    // Setting the switch back to off re-enters this listener with
                                    // checked false, which saves the disabled state and cancels
                                    // any reminder.
                                    reminderSwitch.setChecked(false);
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                    try { token.continuePermissionRequest(); } catch (Exception ignored) {}
                                }
                            })
                            .withErrorListener(new PermissionRequestErrorListener() {
                                @Override
                                public void onError(DexterError error) {
                                    reminderSwitch.setChecked(false);
                                    Toast.makeText(SettingsActivity.this,
                                            "Please give POST_NOTIFICATIONS Permission to Receive daily practice reminders. You can turn off the reminder any time you want afterward.",
                                            Toast.LENGTH_LONG).show();
                                }
                            })
                            .check();
                    return;
                }

                // When the permission is held or not needed, the change is saved and applied at
                // once.
                AppPrefs.setReminderEnabled(checked);
                scheduleReminder();
                if (checked) {
                    timeText.setTextColor(Color.parseColor("#00A57A"));
                } else {
                    timeText.setTextColor(Color.parseColor("#8000A57A"));
                }
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        fontSizeSeekBar = findViewById(R.id.sbChangeFont);
    }

    private void loadFontSize() {
        savedFontSize = AppPrefs.getInt("font_setting_size");
    }

    private void applyFontSize() {
        styleRoundButton(backButton);
        fontSizeSeekBar.setProgress(AppPrefs.getInt("font_setting_size"));
    }

    /**
     * The method chooses by the flag stored in AppPrefs, not by the switch state, so every caller
     * saves the flag first.
     */
    private void scheduleReminder() {
        if (AppPrefs.isReminderEnabled()) {
            ReminderScheduler.schedule(this);
        } else {
            ReminderScheduler.cancel(this);
        }
    }

    @Override
    public void onBackPressed() {
        // If the size changed during this visit, HomeActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing home instance.
        // For example, a size loaded as 2 and left at 3 takes this path, while an unchanged size
        // simply goes back.
        if (savedFontSize != AppPrefs.getInt("font_setting_size")) {
            Intent mIntent = new Intent(this, HomeActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.settings_activity);
        // loadFontSize runs first so the saved size is the value on entry. bindViews must come
        // before applyFontSize and setupListeners, which use its fields, and setProgress runs
        // before the progress listener exists, so restoring the slider saves nothing.
        loadFontSize();
        bindViews();
        applyFontSize();
        setupListeners();
        AdmobNativeAdManager.getInstance().loadNativeAd(SettingsActivity.this, true);
    }
}
