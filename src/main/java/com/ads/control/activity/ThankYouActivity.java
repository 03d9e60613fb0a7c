/*
 * Shows a thank-you screen: it applies the inherited window setup, inflates the layout, starts a
 * zoom and a top-to-bottom intro animation on two views, and closes itself 3000 ms later.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.promo.PromoActivity;

import com.tortator.grammar.tenses.test.R;

public class ThankYouActivity extends PromoActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_thank_you);
        Animation zoomIntroAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_intro);
        Animation topToBottomIntroAnim = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom_intro);
        findViewById(R.id.intro_zoom_view).startAnimation(zoomIntroAnim);
        findViewById(R.id.intro_top_view).startAnimation(topToBottomIntroAnim);
        // The Handler is created in onCreate, so it posts to the main thread's looper, and the
        // screen finishes after three seconds without any user input.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection once the activity is torn down; the runtime is free to
        // ignore the request.
        System.gc();
    }
}
