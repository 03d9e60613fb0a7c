/*
 * Plays a short intro and then sends the user to the first-run screen or to home. onCreate records
 * any string "step" extra, starts Mobile Ads initialization and runs two chained fade-ins, first
 * the icon and then the title, each lasting 1000 ms. One second after the title finishes, a false
 * "show_first" preference opens EnableNotify. Otherwise an app-open ad is loaded, and home opens
 * once the ad closes or fails, carrying the step extra along. Each route finishes this activity,
 * so back does not return to the splash.
 */
package com.tortator.grammar.tenses.test.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import base.AudioBaseActivity;
import com.ads.control.admob.AppOpenManager;
import com.tortator.grammar.tenses.test.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Iterator;
import java.util.Random;

import base.AdManager;
import util.AppPrefs;
import util.ThemeUtil;

public class SplashActivity extends AudioBaseActivity {

    private ConstraintLayout rootLayout;
    private Animation iconAnimation;
    private LinearLayout titleLayout;
    private Animation titleAnimation;
    private String stepExtra = null;
    private final Handler handler = new Handler();

    private void bindViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.ctrAppIcon);
        titleLayout = (LinearLayout) findViewById(R.id.ln_title);
    }

    /**
     * The method scans the extras for the key "step" and keeps its value. Bundle.getString gives
     * null for a non-string value, which is treated the same as no step.
     */
    private void readStepExtra() {
        if (getIntent().getExtras() != null) {
            Iterator<String> iterator = getIntent().getExtras().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = getIntent().getExtras().getString(key);
                if (key.equals("step")) {
                    stepExtra = value;
                    break;
                }
            }
        }
        // Initialization starts here with an empty completion callback, so nothing waits for it
        // before the ad request in navigateToHome.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void pickRandomIndex() {
        int index = new Random().nextInt(ThemeUtil.themes.length);
    }

    private void startSplash() {
        runIntroAnimations();
    }

    private void runIntroAnimations() {
        // Both animations load the same fade-in resource, but each has its duration set to 1000 ms
        // here, which replaces any duration in the resource.
        iconAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        iconAnimation.setDuration(1000);
        titleAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        titleAnimation.setDuration(1000);
        rootLayout.startAnimation(iconAnimation);
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The title starts only when the icon animation ends, so the icon, the title and the
            // delay run one after another for about three seconds.
            public void onAnimationEnd(Animation animation) {
                rootLayout.setVisibility(View.VISIBLE);
                titleLayout.startAnimation(titleAnimation);
            }
        });
        titleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                titleLayout.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The preference defaults to false, so any launch before it is set goes to
                        // EnableNotify. The preference is read when the delay ends, not when the
                        // splash starts.
                        if (!AppPrefs.getBoolean("show_first", false)) {
                            Intent intent = new Intent(SplashActivity.this, EnableNotify.class);
                            startActivity(intent);
                            finish();
                        } else {
                            navigateToHome();
                        }
                    }
                }, 1000);
            }
        });
    }

    public void navigateToHome() {
        // Home is opened from both the closed and the failed callbacks, so a loaded ad holds off
        // navigation until the user closes it.
        AppOpenManager appOpenManager = AdManager.getInstance().appOpenManager;
        appOpenManager.loadAd(new AppOpenManager.AdCallback() {
            @Override
            public void onAdLoaded() {
                AdManager.getInstance().appOpenManager.showAd();
            }

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                // The step extra is forwarded only when one was found, so otherwise HomeActivity
                // gets no step key.
                if (stepExtra != null) {
                    intent.putExtra("step", stepExtra);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailed() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                if (stepExtra != null) {
                    intent.putExtra("step", stepExtra);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.splash_activity);
        readStepExtra();
        bindViews();
        pickRandomIndex();
        startSplash();
    }

    /** A splash left before its delay ends opens no further screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
