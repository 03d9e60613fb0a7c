/*
 * Shows a finished practice's score and turns the user's choice into an activity result. onCreate
 * reads the practice and level extras, fills the score views in showResult and wires the buttons.
 * Review and Try again both go through finishWith, which returns the chosen action together with
 * the same practice and level, so the caller can relaunch without keeping its own copy. The back
 * button only calls onBackPressed and sets no result.
 */
package com.tortator.grammar.tenses.test.practice;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.rey.material.widget.FrameLayout;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Practice;

import base.AudioBaseActivity;

/**
 * Shows the score of a finished practice and returns a "review" or "restart" action to the caller
 * (PracticeHardActivity or ListPracticeHardActivity) as the activity result.
 */
public class ResultPracticeActivity extends AudioBaseActivity {
    private String level;
    private Practice practice;
    private FrameLayout backButton;
    private CustomTextView totalText, statusText, detailText, correctText, incorrectText, percentText;
    private CircularProgressIndicator progressIndicator;

    /**
     * A practice has no pass count of its own, so the tests' fixed rule applies: 80% correct.
     */
    public static boolean isPassed(Practice practice) {
        // Integer cross-multiplication avoids rounding: 8 of 10 gives 800 >= 800 and passes, 7 of
        // 9 gives 700 < 720 and fails.
        return practice.getTotal_success() * 100 >= practice.getNumber_quest() * 80;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_result);
        // The practice extra must be present; every score below is computed from its counts.
        practice = getIntent().getExtras().getParcelable("practice");
        level = getIntent().getExtras().getString("level");
        backButton = findViewById(R.id.btn_back);
        statusText = findViewById(R.id.tv_status);
        detailText = findViewById(R.id.tv_detail_status);
        correctText = findViewById(R.id.tv_correct);
        incorrectText = findViewById(R.id.tv_incorrect);
        totalText = findViewById(R.id.tv_total_question);
        percentText = findViewById(R.id.tv_percent);
        progressIndicator = findViewById(R.id.progress);
        showResult();
        setupListeners();
    }

    private void showResult() {
        styleRoundButton(backButton);
        // Integer division truncates, so 7 of 9 shows 77%, not 78%; the question count must be
        // non-zero here.
        final int percent = practice.getTotal_success() * 100 / practice.getNumber_quest();
        percentText.setText(percent + "%");
        progressIndicator.setProgress(percent);
        correctText.setText("" + practice.getTotal_success());
        // Incorrect is derived as questions minus correct, e.g. 10 − 7 = 3.
        incorrectText.setText("" + (practice.getNumber_quest() - practice.getTotal_success()));
        totalText.setText("" + practice.getNumber_quest());
        // Uses the same isPassed rule as the list badge, so both screens agree on pass or fail.
        if (isPassed(practice)) {
            statusText.setText(getString(R.string.practice_congratulations));
            detailText.setText(getString(R.string.practice_result_complete));
        } else {
            statusText.setText(getString(R.string.practice_failed_result));
            detailText.setText(getString(R.string.practice_result_failed));
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("review");
            }
        });
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("restart");
            }
        });
    }

    /**
     * The result is set only once the interstitial closes; Back before that returns no result.
     */
    private void finishWith(final String action) {
        AdmobNativeAdManager.getInstance().showInterstitial(this, new AdmobNativeAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // The action goes straight onto the intent and the practice and level through a
                // bundle; all three end up in the extras that
                // ListPracticeHardActivity.handleResult reads.
                Intent intent = new Intent();
                intent.putExtra("action", action);
                Bundle bundle = new Bundle();
                bundle.putParcelable("practice", practice);
                bundle.putString("level", level);
                intent.putExtras(bundle);
                // RESULT_OK is required: the list's launcher drops any other code.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
