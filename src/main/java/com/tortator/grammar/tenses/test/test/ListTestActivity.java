/*
 * Hosts the test list, with "easy" and "hard" TestHomeFragment tabs that the bottom navigation
 * swaps into one container. openTest sends a finished test to ResultTestActivity, and an
 * unfinished one to an info dialog that starts or continues it in TestHardActivity; each path runs
 * only after an interstitial closes. Every launch goes through resultLauncher, so a RESULT_OK
 * reply comes back into handleResult, which either resets and saves the test and starts it again,
 * or reopens it for review. The reset button clears all progress in EnglishDatabase and refreshes
 * the fragments. dbHelper is opened in onCreate and closed in onDestroy.
 */
package com.tortator.grammar.tenses.test.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.AudioBaseActivity;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Test;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.rey.material.widget.FrameLayout;

import app.quiz.TestHomeFragment;

import dialog.DialogLibrary;

import grammar.database.EnglishDatabase;

import listener.ClickCallback;

public class ListTestActivity extends AudioBaseActivity {


    private TextView titleView;
    /**
     * Stays -1 until the user picks a tab, because onCreate shows the easy fragment without going
     * through navListener.
     */
    private int selectedTab = -1;
    private TestHomeFragment easyFragment;
    private TestHomeFragment hardFragment;
    private EnglishDatabase dbHelper;
    /**
     * Registered in onCreate, as the Activity Result API requires before the activity starts;
     * every child screen is launched through it so its result reaches handleResult.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Returning true marks the tapped item as selected, and any other id returns false so the
     * selection stays as it was. Both tabs reuse the fragment instances built in onCreate.
     */
    private NavigationBarView.OnItemSelectedListener navListener = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    replaceFragment(easyFragment);
                    selectedTab = 0;
                    return true;
                case R.id.navigation_test:
                    replaceFragment(hardFragment);
                    selectedTab = 1;
                    return true;
            }
            return false;
        }
    };

    /**
     * Converts seconds to zero-padded hh:mm:ss, splitting minutes first and then hours. For
     * example, 3725 gives m=62, s=5, then h=1, m=2, which prints "01:02:05". Hours above 99 print
     * more than two digits.
     */
    public static String formatTime(int total) {
        int m, s, h = 0;
        m = total / 60;
        s = total - m * 60;
        if (m >= 60) {
            h = m / 60;
            m = m - h * 60;
        }
        return (h < 10 ? "0" + h : String.valueOf(h)) + ":" + (m < 10 ? "0" + m : String.valueOf(m)) + ":" + (s < 10 ? "0" + s : String.valueOf(s));
    }

    /**
     * replace removes whatever is in frame_container. commit() is asynchronous, so the swap
     * happens on a later pass of the main thread.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Picks one of three paths: a finished test goes to its result screen, a test with
     * current_time 0 gets a start dialog, and any other test gets a continue dialog. Each path
     * puts "test", "index_test_second" and "level" in the bundle, and ResultTestActivity reads
     * "test" and "level" back.
     */
    public void openTest(Test test, int index, String level) {
        if (test.isIs_finish()) {
            // The result screen is launched from onAdClosed, so it opens only once the ad manager
            // calls back.
            AdmobNativeAdManager.getInstance().showInterstitial(this, new AdmobNativeAdManager.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(ListTestActivity.this, ResultTestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("test", test);
                    bundle.putInt("index_test_second", index);
                    bundle.putString("level", level);
                    intent.putExtras(bundle);
                    resultLauncher.launch(intent);
                }
            });

        } else {
            // A current_time of 0 is taken to mean the test has not been started.
            if (test.getCurrent_time() == 0) {
                View view = getLayoutInflater().inflate(R.layout.info_test_layout, null);
                TextView tvNumberQuest = (CustomTextView) view.findViewById(R.id.tvNumberQuest);
                TextView tvPassingScore = (CustomTextView) view.findViewById(R.id.tvPassingScore);
                TextView tvPercentPass = (CustomTextView) view.findViewById(R.id.tvPercentPass);
                TextView tvTimeLimit = (CustomTextView) view.findViewById(R.id.tvTimeLimit);
                tvNumberQuest.setText("" + test.getNumber_quest());
                // Shows number_quest minus number_quest_pass; for example, 20 questions and 16
                // give 4.
                tvPassingScore.setText("" + (test.getNumber_quest() - test.getNumber_quest_pass()));
                tvPercentPass.setText(test.getPercent_pass() + "%");
                // Shows the full limit, so a time_test of 900 reads "Test time: 00:15:00".
                tvTimeLimit.setText("Test time: " + formatTime(test.getTime_test()));
                new DialogLibrary.DialogBuilder(this)
                        .setTitle(test.getName())
                        .setMessage("This tenses quiz tests your knowledge of a mix of tenses related to the past, present, and future. Read the sentence then decide which word or phrase fits correctly in the gap.")
                        .setPositiveText(getResources().getString(R.string.test_start))
                        .setCustomView(view)
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showTestInterstitial(ListTestActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(ListTestActivity.this, TestHardActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("test", test);
                                        bundle.putInt("index_test_second", index);
                                        bundle.putString("level", level);
                                        intent.putExtras(bundle);
                                        resultLauncher.launch(intent);
                                    }
                                });

                            }
                        }).show();
            } else {
                View view = getLayoutInflater().inflate(R.layout.info_test_layout, null);
                TextView tvNumberQuest = (CustomTextView) view.findViewById(R.id.tvNumberQuest);
                TextView tvPassingScore = (CustomTextView) view.findViewById(R.id.tvPassingScore);
                TextView tvPercentPass = (CustomTextView) view.findViewById(R.id.tvPercentPass);
                TextView tvTimeLimit = (CustomTextView) view.findViewById(R.id.tvTimeLimit);
                tvNumberQuest.setText("" + test.getNumber_quest());
                tvPassingScore.setText("" + (test.getNumber_quest() - test.getNumber_quest_pass()));
                tvPercentPass.setText(test.getPercent_pass() + "%");
                // current_time equal to time_test shows "Time out". Otherwise the remaining time
                // is shown, so time_test 900 with current_time 300 shows "Time left: 00:10:00".
                if (test.getCurrent_time() == test.getTime_test()) {
                    tvTimeLimit.setText("Time out");
                } else {
                    tvTimeLimit.setText("Time left: " + formatTime(test.getTime_test() - test.getCurrent_time()));
                }
                // The status colour on the time text and icon marks the test as in progress, which
                // sets this dialog apart from the start dialog.
                tvTimeLimit.setTextColor(getColor(R.color.color_status_doing_test));
                ((ImageView) view.findViewById(R.id.imgIcon)).setColorFilter(getColor(R.color.color_status_doing_test));

                // Same as the start dialog apart from the button text, the button background and
                // the time row.
                new DialogLibrary.DialogBuilder(this)
                        .setTitle(test.getName())
                        .setMessage("This tenses quiz tests your knowledge of a mix of tenses related to the past, present, and future. Read the sentence then decide which word or phrase fits correctly in the gap.")
                        .setPositiveText(getResources().getString(R.string.test_continue))
                        .setPositiveBackground(R.drawable.background_button_continue)
                        .setCustomView(view)
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showTestInterstitial(ListTestActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(ListTestActivity.this, TestHardActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("test", test);
                                        bundle.putInt("index_test_second", index);
                                        bundle.putString("level", level);
                                        intent.putExtras(bundle);
                                        resultLauncher.launch(intent);
                                    }
                                });

                            }
                        }).show();
            }
        }
    }

    /**
     * Runs for each RESULT_OK reply and branches on the "action" extra, and any other action does
     * nothing. For "restart" it clears the finish flag, question index, counters and time, and
     * saves the test with updateTest before relaunching, so the stored progress matches the fresh
     * run. For "review" it passes the returned test on unchanged. Neither branch sends
     * "index_test_second", unlike openTest.
     */
    public void handleResult(Intent data) {
        if (data.getExtras().getString("action").equals("restart")) {
            Test test = data.getExtras().getParcelable("test");
            test.setIs_finish(false);
            test.setCurrent_question(0);
            test.setTotal_check(0);
            test.setTotal_success(0);
            test.setCurrent_time(0);
            dbHelper.updateTest(test);
            Intent intent = new Intent(this, TestHardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("test", test);
            bundle.putString("level", data.getExtras().getString("level"));
            bundle.putString("action", "restart");
            intent.putExtras(bundle);
            resultLauncher.launch(intent);
        } else if (data.getExtras().getString("action").equals("review")) {
            Intent intent = new Intent(this, TestHardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("test", data.getExtras().getParcelable("test"));
            bundle.putString("level", data.getExtras().getString("level"));
            bundle.putString("action", "review");
            intent.putExtras(bundle);
            resultLauncher.launch(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_test);
        dbHelper = new EnglishDatabase(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        styleRoundButton((FrameLayout) findViewById(R.id.btn_back));
        styleRoundButton((FrameLayout) findViewById(R.id.btn_reset));
        titleView.setText("Tenses Tests");
        // Both tabs are built once and reused when switching; the hard one is attached only when
        // its tab is first chosen.
        easyFragment = new TestHomeFragment("easy");
        hardFragment = new TestHomeFragment("hard");
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(navListener);
        // A null tint list draws the navigation icons in their own colours instead of a tint.
        navigation.setItemIconTintList(null);
        replaceFragment(easyFragment);
        findViewById(R.id.btn_back).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                new DialogLibrary.DialogBuilder(ListTestActivity.this)
                        .setTitle("Reset All The Tests")
                        .setMessage("Do you want to reset all the tests? you will have to test from the beginning.")
                        .setPositiveText("OK")
                        .setNegativeText("Cancel")
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showInterstitial(ListTestActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        // The reset only runs after the interstitial closes.
                                        // Calling onResume directly makes the shown tab fragments
                                        // reload their lists from the now-cleared database; a tab
                                        // not opened yet loads them when it is.
                                        dbHelper.resetTestProgress();
                                        easyFragment.onResume();
                                        if (hardFragment.isAdded()) {
                                            hardFragment.onResume();
                                        }
                                    }
                                });

                            }
                        }).show();
            }
        });
        // Only RESULT_OK is passed on, so a child closed without setting a result reaches
        // handleResult not at all.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Handle the Intent
                            handleResult(result.getData());
                        }
                    }
                });
    }

    /**
     * The database closes here, after super.onDestroy(), and any exception from close() is
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (dbHelper != null) {
                dbHelper.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
