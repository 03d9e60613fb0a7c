/*
 * Drives Home's promo calls under Robolectric and checks them only through what they leave behind:
 * AppPrefs keys, the latest dialog from ShadowDialog, the activity Home starts, and PlayCore log
 * lines. Each test builds its own Home with home() and then writes preferences before or between
 * calls to choose the branch under test. The main looper is idled after clicks and calls whose
 * effect is posted or asynchronous, so that effect has happened before the assertion.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppPrefs;

/** PromoActivity's promo calls, on Home (one of its screens): new-app dialog, daily pro dialog, rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    /**
     * Runs the full lifecycle with setup(), then idles the main looper so any work Home posted
     * while starting has finished before a test calls it.
     */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void newAppDialogShowsThePromotedAppAndOpensItsStorePage() {
        // The keys are written before Home is built. With the redirect flag set, the dialog shows
        // without any percent, whereas newAppPromoRules gets false when neither is set.
        AppPrefs.putBoolean("newapp_redirect", true);
        AppPrefs.putString("newapp_name", "Verb Trainer");
        AppPrefs.putString("newapp_des1", "Irregular verbs in ten minutes a day");
        AppPrefs.putString("newapp_package", "org.example.verbs");
        HomeActivity home = home();

        assertTrue(home.showRedirectPromoIfNeeded());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Verb Trainer", ((TextView) dialog.findViewById(R.id.appName)).getText().toString());
        // Idling lets the layout pass run, so a width above zero shows the dialog was really laid
        // out and the name takes room.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.findViewById(R.id.appName).getWidth() > 0);
        // Only the first description was given, so the second is GONE, while the close button is
        // INVISIBLE and keeps its space.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.description1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.description2).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.closeButton).getVisibility());
        dialog.findViewById(R.id.installButton).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.verbs", store.getDataString());
    }

    @Test
    public void newAppPromoRules() {
        HomeActivity home = home();
        // No redirect and no percent: nothing shows; 100 percent: it always shows.
        assertFalse(home.showRedirectPromoIfNeeded());
        // A null latest dialog proves no dialog was created at all, not just one left hidden.
        assertNull(ShadowDialog.getLatestDialog());
        AppPrefs.putInt("newapp_redirect_percent", 100);
        assertTrue(home.showRedirectPromoIfNeeded());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A premium user is never shown it.
        AppPrefs.setPremiumState(true);
        // The call still returns true for a premium user, but the latest dialog is the one
        // dismissed above and is not showing, so no new one appeared.
        assertTrue(home.showRedirectPromoIfNeeded());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dailyProDialogOnANewDayAndItsButtons() {
        // Uses the same dd-MM-yyyy form as the stored current_date, so the two compare as plain
        // strings.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        HomeActivity home = home();
        // First run: the day is only stored.
        assertFalse(home.checkDailyPromo());
        assertEquals(today, AppPrefs.getString("current_date"));
        assertNull(ShadowDialog.getLatestDialog());

        // A past date forces the new-day branch: the call returns true and overwrites current_date
        // with today.
        AppPrefs.putString("current_date", "01-01-2000");
        assertTrue(home.checkDailyPromo());
        assertEquals(today, AppPrefs.getString("current_date"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tryButton).performClick();
        assertFalse(dialog.isShowing());
        // The date was just updated to today, so a second call on the same day returns false.
        assertFalse(home.checkDailyPromo()); // same day again

        AppPrefs.putString("current_date", "01-01-2000");
        assertTrue(home.checkDailyPromo());
        dialog = ShadowDialog.getLatestDialog();
        // The purchase flow has no payment here, so after idling the dialog is closed and the
        // premium flag stays false.
        dialog.findViewById(R.id.getProButton).performClick(); // purchase: unpaid
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.isPremium());

        AppPrefs.setPremiumState(true);
        AppPrefs.putString("current_date", "01-01-2000");
        // For a premium user no dialog comes, yet the stored date still moves to today.
        assertFalse(home.checkDailyPromo());
        assertEquals(today, AppPrefs.getString("current_date"));
    }

    // The Play review library logs each request it receives (and, without the Play Store, goes no further).
    private static int reviewRequests() {
        int n = 0;
        // Only PlayCore entries that mention requestInAppReview are counted, one per request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) n++;
        }
        return n;
    }

    @Test
    public void ratingPromptAsksAtTheFifthCallOfEachThirtyUntil300() {
        HomeActivity home = home();
        // Five calls make no request. The sixth raises count_rating to 6 and makes the first
        // request. From 35, one call gives 36 and a second request. From 305, a call neither asks
        // nor raises the count.
        for (int i = 0; i < 5; i++) {
            home.requestRatingPrompt();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(0, reviewRequests());
        home.requestRatingPrompt();
        ShadowLooper.idleMainLooper();
        assertEquals(1, reviewRequests());
        assertEquals(6, AppPrefs.getInt("count_rating", 0));

        AppPrefs.putInt("count_rating", 35);
        home.requestRatingPrompt();
        ShadowLooper.idleMainLooper();
        assertEquals(2, reviewRequests());
        assertEquals(36, AppPrefs.getInt("count_rating", 0));

        AppPrefs.putInt("count_rating", 305);
        home.requestRatingPrompt();
        ShadowLooper.idleMainLooper();
        assertEquals(2, reviewRequests());
        assertEquals(305, AppPrefs.getInt("count_rating", 0));
    }
}
