/*
 * Follows the launcher path, in which SplashActivity, after its delays, opens the EnableNotify
 * onboarding screen on a first run and Home afterwards. The launch helper owns the timing: nothing
 * may start within 500 ms, and after a further 3000 ms the splash must be finishing and must have
 * started its next screen. The single test runs a first launch, onboarding with the notification
 * request through Dexter, and then two later launches. The "show_first" and reminder flags written
 * in AppPrefs during onboarding decide where those later launches go.
 */
package com.tortator.grammar.tenses.test.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.tortator.grammar.tenses.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import util.AppPrefs;

/** The launcher start: splash, first-run onboarding (EnableNotify), Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by the helper and the test for the package manager and the application-level activity
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity and returns what it opens after its animations. */
    private Intent launch(String step) {
        // The manifest's launcher intent supplies the action and categories the splash receives;
        // the activity built is always SplashActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With a null step the intent carries no "step" extra, which the last assertion depends
        // on.
        if (step != null) intent.putExtra("step", step);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Worked: 500 ms is too early for any start, and 500 + 3000 = 3500 ms covers all of the
        // splash's delays, as the next checks require.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(splash).getNextStartedActivity()); // the intro delays still run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        // Only the first activity the splash started is returned.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOnboardsThenLaterRunsGoHome() {
        // With checking on, starting an activity that is not declared in the manifest throws.
        shadowOf(app).checkActivities(true); // as on a device: only declared activities start
        Intent next = launch(null);
        assertEquals(EnableNotify.class.getName(), next.getComponent().getClassName());
        EnableNotify onboarding = Robolectric.buildActivity(EnableNotify.class, next).setup().get();
        TextView button = onboarding.findViewById(R.id.rightTitle);
        // The reminder is already on when onboarding opens, before the user chooses anything.
        assertTrue(AppPrefs.isReminderEnabled());

        // Notifications not allowed yet: the button asks for them (Dexter's request screen).
        assertEquals("Grant permission", button.getText().toString());
        onboarding.findViewById(R.id.rltRightMenu).performClick();
        // Read from the application's shadow, where the permission request screen's start is
        // recorded.
        Intent asking = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asking.getComponent().getClassName());
        // Checking is switched off from here on, so the request action below can start without a
        // matching activity; later launches also run with it off.
        shadowOf(app).checkActivities(false); // the system's permission dialog is not installed here
        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, asking).setup().get();
        // The standard Android action for the system permission dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(request).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // The shadow grant comes first so the permission check after the callback sees it; the
        // result is then delivered as the system would.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the posted callbacks so the onboarding button text updates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go to main", button.getText().toString());
        // Granting alone does not complete onboarding.
        assertFalse(AppPrefs.getBoolean("show_first", false));

        // The reminder switched off here stays off on the way to Home.
        onboarding.findViewById(R.id.btn_notify).performClick();
        // The same right-hand button now leads to Home instead of asking again.
        onboarding.findViewById(R.id.rltRightMenu).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        // "show_first" set to true is what sends later launches straight to Home.
        assertTrue(AppPrefs.getBoolean("show_first", false));
        assertFalse(AppPrefs.isReminderEnabled());

        // Later starts go to Home directly, passing on the "step" extra.
        next = launch("2");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("step"));
        // A launch without a step forwards no stale extra from the previous launch.
        assertFalse(launch(null).hasExtra("step"));
    }
}
