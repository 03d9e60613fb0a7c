/*
 * Checks that ThankYouActivity starts its intro animations on two views during onCreate and
 * finishes itself 3 s after creation, measured on the main looper's virtual clock.
 */
package com.ads.control.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.tortator.grammar.tenses.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    @Test
    public void playsItsIntroAndClosesAfterThreeSeconds() {
        ActivityController<ThankYouActivity> controller = Robolectric.buildActivity(ThankYouActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThankYouActivity.class)).create();
        // The clock is read right after create() so that the 3 s delay is measured from onCreate.
        long created = SystemClock.uptimeMillis();
        ThankYouActivity activity = controller.get();
        // Both animations are already set after create(), before start.
        assertNotNull(activity.findViewById(R.id.intro_zoom_view).getAnimation());
        assertNotNull(activity.findViewById(R.id.intro_top_view).getAnimation());
        controller.start().postCreate(null).resume().visible();
        // Drawing the animations moves the clock on; the delay counts from onCreate.
        ShadowLooper.idleMainLooper(created + 2900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // At 2900 ms the delay has not yet run out.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 100 ms later, at 3000 ms, the activity is finishing.
        assertTrue(activity.isFinishing());
    }
}
