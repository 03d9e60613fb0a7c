package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortator.grammar.tenses.test.App;

/**
 * The app's settings, one SharedPreferences file read through the application instance, so every
 * call works from activities and receivers alike once App.onCreate has run.
 */
public class AppPrefs {
    /**
     * These names are what is stored on the device. Renaming one makes existing users lose that
     * saved value.
     */
    private static final String VOICE = "voice";
    private static final String PREMIUM = "is_premium";
    private static final String DARK_MODE = "dark_mode";
    private static final String REMINDER_ENABLED = "reminder_enabled";
    private static final String REMINDER_TIME = "reminder_time";
    /** Audio switch of premium users in the test, practice and marked-question screens. */
    private static final String PREMIUM_AUDIO = "premium_audio";
    /** Audio switch of free users; the same setting as the audio switch of the settings screen. */
    private static final String FREE_AUDIO = "audio_setting";

    private static SharedPreferences prefs() {
        // Every key here lives in the one file app_prefs, fetched anew on each call.
        return App.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * An unwritten key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background. A get right after already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * An unwritten key reads as 0.
     */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** Returns null for a key never written. */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The voice folder of the audio server; "Ivy" until the user picks another voice. */
    public static String getVoiceName() {
        return getString(VOICE, "Ivy");
    }

    public static void setVoice(String voice) {
        // Passing null removes the key, so getVoiceName falls back to "Ivy" again.
        putString(VOICE, voice);
    }

    public static boolean isPremium() {
        // False until set, so a new install counts as free.
        return getBoolean(PREMIUM);
    }

    public static void setPremiumState(boolean premium) {
        putBoolean(PREMIUM, premium);
    }

    /** The prompt after a failed test offers the upgrade, which a premium user already has. */
    public static boolean shouldSkipDialog() {
        return isPremium();
    }

    public static boolean isDarkMode() {
        // Off until the user turns it on.
        return getBoolean(DARK_MODE);
    }

    public static boolean isReminderEnabled() {
        return getBoolean(REMINDER_ENABLED);
    }

    public static void setReminderEnabled(boolean enabled) {
        putBoolean(REMINDER_ENABLED, enabled);
    }

    /** The reminder's hour and minute as a saved instant; 0 while none was chosen. */
    public static long getReminderTime() {
        return getLong(REMINDER_TIME, 0L);
    }

    public static void saveReminderTime(long time) {
        // ReminderScheduler later reads only the hour and minute of this instant.
        putLong(REMINDER_TIME, time);
    }

    public static boolean isAudioOn() {
        // On until the premium user turns it off.
        return getBoolean(PREMIUM_AUDIO, true);
    }

    public static void setAudioOn(boolean on) {
        putBoolean(PREMIUM_AUDIO, on);
    }

    /**
     * On until the free user turns it off.
     */
    public static boolean isSoundEnableFree() {
        return getBoolean(FREE_AUDIO, true);
    }

    public static void setSoundEnableFree(boolean on) {
        putBoolean(FREE_AUDIO, on);
    }
}
