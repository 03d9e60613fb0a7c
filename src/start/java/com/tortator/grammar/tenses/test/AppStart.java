package com.tortator.grammar.tenses.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortator.grammar.tenses.test.main.EnableNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (not a test): Robolectric is the app's host here. Starts the manifest's launcher
 * activity, runs the main looper through the splash delays, follows each activity started, saves a
 * PNG of each screen to target/screens/ and prints each activity's name and visible texts. The first
 * run reaches onboarding, where it taps the continue button as a user would, then Home; the later
 * run, with the preferences the first one left, goes to Home directly.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // Clears the screens of earlier starts so the numbered files show this start only.
        for (File old : screens.listFiles()) old.delete();
        System.out.println("== first run");
        run();
        System.out.println("== later run");
        // Same application and preferences as the first run, which is why this run skips
        // onboarding.
        run();
    }

    private void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The user allows notifications when the system asks, so onboarding offers "Go to main".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        boolean tapped = false;
        // Ends when an activity starts nothing within its wait, or starts an intent that names no
        // component.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws if the component is not an activity class.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so only an activity started from this one moves the loop on.
            intent = null;
            // At most 40 steps of 500 ms, i.e. 20 s of looper time per screen, which covers the
            // splash delays. The loop stops at the first activity started.
            for (int i = 0; i < 40 && intent == null; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
                // At step 5 (3 s of looper time) onboarding is still open. It is captured before
                // the tap and tapped once per run.
                if (intent == null && i == 5 && activity instanceof EnableNotify && !tapped) {
                    save(activity);
                    tapped = true;
                    activity.findViewById(R.id.rltRightMenu).performClick();
                }
            }
            // Onboarding was captured before the tap, so it is not saved a second time.
            if (!tapped || !(activity instanceof EnableNotify)) save(activity);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Numbers run on across both runs, e.g. 03-HomeActivity, so the files sort in visit order.
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        // The size comes from the layout done by setup(): 360x640 dp at xhdpi is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(name + " (" + activity.getClass().getName() + "):" + texts);
    }

    private void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so the list matches what is on
        // screen.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
