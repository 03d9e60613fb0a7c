/*
 * Shows the score of a finished test that arrives as the "test" extra: a percentage with a
 * circular progress bar, the correct, incorrect and total counts, and a pass or fail message.
 * onCreate reads the extras, binds the views, then shows the result, because showResult needs both
 * the test and the views. On a fail it may also show an exit dialog, at most once per 30 seconds,
 * using a timestamp stored in AppPrefs. The review and try-again buttons wait for an interstitial,
 * then return RESULT_OK with an "action" of "review" or "restart" plus the test and level, which
 * ListTestActivity.handleResult acts on.
 */
package com.tortator.grammar.tenses.test.test;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Test;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.rey.material.widget.FrameLayout;

import base.AudioBaseActivity;

import util.AppPrefs;

public class ResultTestActivity extends AudioBaseActivity {


    private String level;
    private Test test;
    private FrameLayout backButton;
    private CustomTextView totalText, statusText, detailText, correctText, incorrectText, percentText;
    private CircularProgressIndicator progressIndicator;
    /**
     * Worked out once from the extras in readIntentExtras.
     */
    private boolean passed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_result);
        readIntentExtras();
        bindViews();
        showResult();
        setupListeners();
    }

    private void readIntentExtras() {
        test = getIntent().getExtras().getParcelable("test");
        level = getIntent().getExtras().getString("level");
        // The test passes when total_success reaches number_quest_pass; with a pass mark of 16, 16
        // correct passes and 15 fails.
        if (test.getTotal_success() >= test.getNumber_quest_pass()) {
            passed = true;
        } else {
            passed = false;
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        statusText = findViewById(R.id.tv_status);
        detailText = findViewById(R.id.tv_detail_status);
        correctText = findViewById(R.id.tv_correct);
        incorrectText = findViewById(R.id.tv_incorrect);
        totalText = findViewById(R.id.tv_total_question);
        percentText = findViewById(R.id.tv_percent);
        progressIndicator = findViewById(R.id.progress);
    }

    private void showResult() {
        styleRoundButton(backButton);
        // Integer division rounds down, so 17 of 20 gives 85 and 2 of 3 gives 66. A number_quest
        // of 0 throws ArithmeticException here.
        final int percent = test.getTotal_success() * 100 / test.getNumber_quest();
        percentText.setText(percent + "%");
        progressIndicator.setProgress(percent);
        correctText.setText("" + test.getTotal_success());
        // Any question not counted in total_success, answered or not, is counted here.
        incorrectText.setText("" + (test.getNumber_quest() - test.getTotal_success()));
        totalText.setText("" + test.getNumber_quest());

        if (passed) {
            statusText.setText(getResources().getString(R.string.test_congratulations));
            detailText.setText(getString(R.string.test_result_complete));
        } else {
            // Show the prompt dialog at most once every 30 seconds
            if (!AppPrefs.shouldSkipDialog()) {
                long timeLast = AppPrefs.getLong("time_show_dialog", 0L);
                long currentTimeShow = System.currentTimeMillis();
                // Elapsed time is turned into whole seconds and must be over 30, so exactly 30 s
                // does not qualify, while the default of 0L lets a first fail pass. The timestamp
                // is stored before the dialog shows.
                if ((currentTimeShow - timeLast) / 1000 > 30) {
                    AppPrefs.putLong("time_show_dialog", System.currentTimeMillis());
                    showExitDialog();
                }
            }
            // The fail texts are set whether or not the dialog appeared.
            statusText.setText(getResources().getString(R.string.test_failed_result));
            detailText.setText(getString(R.string.test_result_failed));
        }
    }

    private void setupListeners() {
        // No result is set on this path, so the caller, which acts only on RESULT_OK, does
        // nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdmobNativeAdManager.getInstance().showInterstitial(ResultTestActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        // "action" and the bundle both land in the same extras that handleResult
                        // reads. The test goes back unchanged, because the reset for a retry
                        // happens in ListTestActivity.
                        Intent intent = new Intent();
                        intent.putExtra("action", "review");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("test", test);
                        bundle.putString("level", level);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            }
        });
        // Same as review, but with the "restart" action, which makes the caller reset the test and
        // start it again.
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdmobNativeAdManager.getInstance().showInterstitial(ResultTestActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent();
                        intent.putExtra("action", "restart");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("test", test);
                        bundle.putString("level", level);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });


            }
        });
    }
}
