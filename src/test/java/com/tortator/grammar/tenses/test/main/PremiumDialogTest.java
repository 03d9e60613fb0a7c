/*
 * Checks Home's premium flow through the static billing client held in
 * PromoActivity.billingClient. Buy and restore run while the client owns nothing, and then
 * simulatePurchaseForTest makes the product owned. Outcomes are read from AppPrefs' premium flag,
 * toasts, the remove-ads button's visibility and the dialogs shown. Because that one client is
 * shared by every activity, the @After hook nulls it between tests.
 */
package com.tortator.grammar.tenses.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.test.ListTestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.promo.PromoActivity;
import util.AppPrefs;

/** The premium dialog of Home's "Remove ads" button, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

    // The billing client is static (one per process); a purchase made by a test must not outlive it.
    @After
    public void dropBillingClient() {
        PromoActivity.billingClient = null;
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        // Each screen is started with an explicit intent for its own class and fully set up. The
        // one-second idle lets posted start-up work finish.
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    private static Dialog openPremiumDialog(Activity home) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-tap guard
        home.findViewById(R.id.btn_remove_ads).performClick();
        // The dialog opened by the click is the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void buyByTestCall(Activity activity) {
        // This buys the product named by R.string.productId through the client's test hook, and
        // the idle delivers the purchase callbacks to the screen.
        PromoActivity.billingClient.simulatePurchaseForTest(activity.getString(R.string.productId));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void buyIsUnpaidRestoreFindsNoneAndATestPurchaseUnlocksPremium() {
        HomeActivity home = start(HomeActivity.class).get();
        View removeAds = home.findViewById(R.id.btn_remove_ads);

        Dialog dialog = openPremiumDialog(home);
        dialog.findViewById(R.id.btn_premium).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Buying closes the dialog but leaves premium off and the remove-ads button visible.
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.isPremium());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        dialog = openPremiumDialog(home);
        dialog.findViewById(R.id.btn_restore).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A restore that finds nothing owned reports this with the restore_none toast.
        assertEquals(home.getString(R.string.restore_none), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isPremium());

        buyByTestCall(home);
        // Only the test-hook purchase turns premium on.
        assertTrue(AppPrefs.isPremium());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Congratulations on successfully upgrading"));
        // The button becomes INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, removeAds.getVisibility());
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) success.findViewById(android.R.id.message)).getText().toString().contains("Please restart"));
        // Confirming the success dialog restarts Home. The CLEAR_TOP bit must be set, which is
        // checked by masking the intent flags.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void purchaseReachesTheScreenInFrontAndThePremiumFlagHidesAdsEverywhere() {
        // Home, another screen opened over it and closed again: the one client reports to Home.
        ActivityController<HomeActivity> first = start(HomeActivity.class);
        // Home is stopped, and a settings screen is opened, stopped and destroyed over it. Home is
        // then restarted, so the purchase must still reach Home's button.
        first.pause().stop();
        start(SettingsActivity.class).pause().stop().destroy();
        HomeActivity home = first.restart().resume().get();
        buyByTestCall(home);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_remove_ads).getVisibility());

        // Screens opened later read the same flag: no remove-ads button, lists without ad rows.
        HomeActivity again = start(HomeActivity.class).get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_remove_ads).getVisibility());
        RecyclerView topics = again.findViewById(R.id.recycle_view);
        // With premium on, the topic list's adapter is exactly TestQuestAdapter.
        assertEquals(TestQuestAdapter.class, topics.getAdapter().getClass());
        ListTestActivity list = start(ListTestActivity.class).get();
        RecyclerView tests = list.findViewById(R.id.recyclerView);
        // The test list holds three rows and no ad row.
        assertEquals(3, tests.getAdapter().getItemCount());
    }

    @Test
    public void restoreWithNothingOwnedSaysSoOnceAndOnlyATestPurchaseIsFoundOwned() {
        HomeActivity home = start(HomeActivity.class).get();
        home.restorePurchase(false); // products and subscriptions both answer: one message
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(AppPrefs.isPremium());
        // Restoring with nothing owned shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Exactly one toast appears, even though two queries answer.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.restore_none), ShadowToast.getTextOfLatestToast());

        // Bought by the test's own call, then the app's data is cleared: restore finds it owned.
        buyByTestCall(home);
        AppPrefs.setPremiumState(false);
        // The toast count before the second restore is taken as the baseline, so only that
        // restore's toast is counted.
        int toasts = ShadowToast.shownToastCount();
        home.restorePurchase(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppPrefs.isPremium());
        // The restore that finds the purchase adds exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Congratulations"));
    }
}
