/*
 * Runs one timed test as an Android screen. The questions are loaded from EnglishDatabase for the
 * test and level passed in the intent extras, shown one per page in a ViewPager and listed in a
 * right-side drawer, and page changes, answers and pauses are written back to the database. A
 * countdown timer tracks used and remaining seconds, warns at 60 seconds left and forces
 * submission at zero. submitTest scores the answers, switches pages and list to the finished state
 * and opens ResultTestActivity, whose reply comes back through handleResult to move on, restart or
 * review. One right-header label drives ending, viewing results or retaking, chosen by its current
 * text, and per-page audio plays only while the audio-off line view is hidden.
 */
package com.tortator.grammar.tenses.test.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.quiz.TestPagerAdapter;
import base.AudioBaseActivity;
import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Test;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.tortator.grammar.tenses.test.utils.LinearLayoutManagerWithSmoothScroller;
import com.rey.material.widget.FrameLayout;
import grammar.database.EnglishDatabase;
import dialog.DialogLibrary;
import java.util.ArrayList;
import util.AppPrefs;
import listener.ClickCallback;
import util.CountDownBase;
import spotlight.SpotlightEndListener;
import spotlight.SpotlightStartListener;
import spotlight.GuideTooltipListener;
import spotlight.GuideTooltip;
import spotlight.SpotlightView;

/**
 * The playback, player and layout helpers called here without a receiver (playTestQuestion,
 * playTestAnswer, pausePlayer, resumePlayback, releasePlayer, getScreenWidth, styleRoundButton,
 * showPremiumDialog) and the onAudioReady/onAudioEnded hooks are inherited through
 * AudioBaseActivity.
 */
public class TestHardActivity extends AudioBaseActivity {

    /**
     * Loaded once in onCreate and handed to both the pager adapter and the drawer list adapter;
     * updateAnswer replaces entries by position, and the scoring loops read it in order.
     */
    private ArrayList<TestQuest> questions;
    /**
     * Opened in onCreate and closed in onDestroy; it serves the questions, the bookmark marks and
     * every save of progress and answers.
     */
    private EnglishDatabase database;
    private Test test;
    /**
     * Index of the page being shown. Every programmatic page jump in this class sets it before
     * calling setCurrentItem, which onPageSelected relies on to tell a swipe from a jump.
     */
    private int currentIndex;
    /**
     * Null until onResume or restartTest starts one; onFinish and onDestroy set it back to null,
     * and onResume uses null to choose between starting a new timer and resuming the paused one.
     */
    private TestTimer countDownTimer = null;
    /**
     * Seconds of test time used so far, recomputed on each tick and stored as the test's
     * current_time; it stays 0 until the first tick.
     */
    private int elapsedSeconds;
    /**
     * Seconds left when the current timer was created: time_test minus current_time, set in
     * onCreate, handleResult and restartTest, and 0 after onFinish. Ticks subtract the elapsed
     * time from it without changing it.
     */
    private int remainingSeconds;
    private CardView rightMenuCard;
    private RelativeLayout navViewRight;
    private DrawerLayout drawerLayout;
    /**
     * Mode from the intent, later overwritten by handleResult; the values acted on are "review",
     * "restart" and "next", and null matches none of them.
     */
    private String action;
    private String level;
    /**
     * zIndex boundary for free audio: for non-premium users, tests with a zIndex above it start
     * with audio off, and from it upward the audio button asks for an upgrade.
     */
    private int secondIndex;
    private CustomTextView titleView;
    private FrameLayout audioButton;
    private LottieAnimationView soundAnimation;
    /**
     * Visible means audio is off; each playback call here runs only while this view is hidden.
     */
    private View viewLine;

    private CustomTextView bottomTitle;
    private ViewPager viewPager;
    private RecyclerView recyclerList;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private CustomTextView rightTitle;
    private QuestionListAdapter questionAdapter;
    private CustomTextView timeLimitText;
    private RelativeLayout timeLimitLayout;
    /**
     * Registered in onCreate, before the activity starts, and launched by submitTest to open
     * ResultTestActivity.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test);
        database = new EnglishDatabase(this);

        // The extras must be present; "test" is the parcelable Test and "level" selects the
        // question set in the database.
        test = getIntent().getExtras().getParcelable("test");
        level = getIntent().getExtras().getString("level");
        secondIndex = getIntent().getExtras().getInt("index_test_second");
        // A missing or zero index falls back to the zIndex of the third test of this level, e.g.
        // tests with zIndex 1, 2 and 3 give 3; with fewer than three tests it stays 0.
        if (secondIndex == 0) {
            ArrayList<Test> levelTests = database.getTests(level);
            if (levelTests.size() >= 3) {
                secondIndex = levelTests.get(2).getzIndex();
            }
        }
        action = getIntent().getExtras().getString("action");

        // Only a RESULT_OK reply from ResultTestActivity reaches handleResult; any other result
        // code leaves the screen as it is.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleResult(result.getData());
                        }
                    }
                });
        bottomTitle = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        recyclerList = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.ic_bookmark);

        rightTitle = findViewById(R.id.rightTitle);
        rightMenuCard = findViewById(R.id.rltRightMenu);
        rightMenuCard.setVisibility(View.VISIBLE);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.shadow_light));
        titleView = findViewById(R.id.timeCounter);

        timeLimitText = findViewById(R.id.tvTimeLimit);
        timeLimitLayout = findViewById(R.id.rltTimeLimit);

        // Answers saved on an earlier visit come back with the questions; a restart clears them in
        // memory here so the pages built below start empty, and the database is cleared further
        // down.
        questions = database.getTestQuestions(this, test, level);
        if (action != null && action.equals("restart")) {
            for (int i = 0; i < questions.size(); i++) {
                TestQuest q = questions.get(i);
                q.setAnswer_user("");
            }
        }
        // Must run before the first-page playback check below, because it assigns viewLine and
        // sets its visibility.
        setupNavButtons();

        // The last argument tells the pages whether the test is finished; restartTest and
        // submitTest build a new adapter when that flag changes.
        TestPagerAdapter adapter = new TestPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, questions, test.isIs_finish());
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        titleView.setText(test.getName());

        // A saved position is resumed only on a normal open, while review and restart start at
        // page 0. After a resumed jump, audio starts from onPageSelected, so the direct playback
        // call appears only in the page-0 branch.
        if (test.getCurrent_question() > 0) {
            if ((action != null && action.equals("review")) || (action != null && action.equals("restart"))) {
                currentIndex = 0;
                bottomTitle.setText(currentIndex + 1 + " / " + questions.size());
            } else {
                // Posted to run after onCreate returns. currentIndex is set before the jump so
                // onPageSelected sees no change and skips the menu guide.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        currentIndex = test.getCurrent_question();
                        bottomTitle.setText(currentIndex + 1 + " / " + questions.size());
                        viewPager.setCurrentItem(currentIndex, false);
                    }
                });
            }
        } else {
            currentIndex = 0;
            bottomTitle.setText(currentIndex + 1 + " / " + questions.size());
            if (currentIndex == 0) {
                // Loading the adapter at page 0 fires no onPageSelected, so page 0 audio is
                // started here: the answer for a finished test, the question otherwise.
                if (viewLine.getVisibility() != View.VISIBLE) {

                    if (test.isIs_finish()) {
                        playTestAnswer(questions.get(currentIndex));
                    } else {
                        playTestQuestion(questions.get(currentIndex));
                    }
                }
            }
        }

        // Grey tints mark an arrow with nowhere to go: previous on page 0 and next on the last
        // page. onPageSelected repeats the same check on every page change.
        if (currentIndex == 0) {
            previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            previousIcon.setColorFilter(Color.parseColor("#ffffff"));
        }
        if (currentIndex == questions.size() - 1) {
            nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            nextIcon.setColorFilter(Color.parseColor("#ffffff"));
        }
        // The bookmark icon reflects the stored mark for the question on the current page.
        if (database.isQuestionMarked(questions.get(currentIndex).getQuestion())) {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
        } else {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
        }
        // The list gets a smooth-scrolling layout manager, which the smoothScrollToPosition calls
        // later in this class use.
        recyclerList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        questionAdapter = new QuestionListAdapter(questions, this);
        questionAdapter.setFinished(test.isIs_finish());
        // For a tapped row, the jump to its page and the drawer close run only in the ad-closed
        // callback of showInterstitialIfReady. currentIndex is set first, so onPageSelected does
        // not treat the move as a swipe.
        questionAdapter.setOnItemClickListener(new QuestionListAdapter.QuestItemListener() {
            @Override
            public void onItemClick(View view, int pos) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdmobNativeAdManager.getInstance().showInterstitialIfReady(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                currentIndex = pos;
                                viewPager.setCurrentItem(currentIndex, false);
                                drawerLayout.closeDrawer(GravityCompat.END);
                            }
                        }
                        );
                    }
                }, 0);

            }
        });
        recyclerList.setAdapter(questionAdapter);
        // Highlights the row of the starting page, which is 0 unless a normal open resumed a saved
        // position.
        questionAdapter.setSelectedIndex(currentIndex);
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check keeps the index inside the list. The posted runnable reads
                // currentIndex when it runs, so quick repeated taps end on the last requested
                // page.
                if (currentIndex < questions.size() - 1) {
                    currentIndex++;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentIndex, true);

                        }
                    }, 0);
                }
            }
        });
        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next arrow: the index never drops below 0, and the posted jump uses
                // the value current when it runs.
                if (currentIndex > 0) {
                    currentIndex--;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentIndex, true);
                        }
                    }, 0);
                }
            }
        });
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (database.isQuestionMarked(questions.get(currentIndex).getQuestion())) {
                    database.setQuestionMarked(questions.get(currentIndex).getQuestion(), true);
                } else {
                    database.setQuestionMarked(questions.get(currentIndex).getQuestion(), false);
                }
                if (database.isQuestionMarked(questions.get(currentIndex).getQuestion())) {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
                } else {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
                }

            }
        });

        // The right title acts as "view result", "end test" or "do again" depending on its text
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightTitle.getText().toString().equals(getString(R.string.test_result))) {
                    // Results are submitted only from the interstitial's closed callback.
                    AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            submitTest();
                        }
                    });
                } else if (rightTitle.getText().toString().equals(getString(R.string.end_test))) {
                    // Any null or empty answer counts as unanswered, and the scan stops at the
                    // first one.
                    boolean checkAll = true;
                    for (TestQuest q : questions) {
                        if (q.getAnswer_user() == null || q.getAnswer_user().equals("")) {
                            checkAll = false;
                            break;
                        }
                    }

                    // With questions left unanswered, the dialog only offers a way to the first
                    // gap; the test is not ended from this branch.
                    if (!checkAll) {

                        new DialogLibrary.DialogBuilder(TestHardActivity.this)
                                .setTitle("STOP TEST")
                                .setGravity(Gravity.CENTER)
                                .setMessage("You need to complete all questions and choose \"STOP TEST\" to check answer and explanation!!")
                                .setPositiveText("Go to the unfinished question")
                                .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Finds the lowest unanswered index, copies it into an
                                        // effectively final local for the callbacks, and breaks so
                                        // only one jump is queued. After the ad closes it sets the
                                        // page, counter and list scroll; the right drawer opens
                                        // unless the left drawer is open, in which case the right
                                        // one is closed.
                                        for (int i = 0; i < questions.size(); i++) {
                                            TestQuest q = questions.get(i);
                                            if (q.getAnswer_user() == null || q.getAnswer_user().equals("")) {
                                                int firstUnanswered = i;
                                                viewPager.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                                            @Override
                                                            public void onAdClosed() {
                                                                currentIndex = firstUnanswered;
                                                                bottomTitle.setText(currentIndex + 1 + " / " + questions.size());
                                                                viewPager.setCurrentItem(currentIndex, false);
                                                                if (drawerLayout != null) {
                                                                    if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                                                        drawerLayout.openDrawer(GravityCompat.END);
                                                                    } else {
                                                                        drawerLayout.closeDrawer(GravityCompat.END);
                                                                    }
                                                                }
                                                                recyclerList.smoothScrollToPosition(firstUnanswered);
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }).show();
                    } else {

                        // With every question answered, OK ends the test through submitTest after
                        // showInterstitialIfReady's callback, and Cancel leaves it running.
                        new DialogLibrary.DialogBuilder(TestHardActivity.this)
                                .setTitle("STOP TEST")
                                .setMessage("Do you want to stop test?")
                                .setPositiveText(getResources().getString(R.string.text_ok))
                                .setNegativeText(getResources().getString(R.string.text_cancel))
                                .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        AdmobNativeAdManager.getInstance().showInterstitialIfReady(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                            @Override
                                            public void onAdClosed() {
                                                submitTest();
                                            }
                                        });
                                    }
                                }).show();
                    }
                } else if (rightTitle.getText().toString().equals(getString(R.string.do_again))) {


                    // Retaking resets all saved progress through restartTest, and only after the
                    // user confirms.
                    new DialogLibrary.DialogBuilder(TestHardActivity.this)
                            .setTitle("DO AGAIN")
                            .setMessage("Do you want to retake this test?")
                            .setPositiveText(getResources().getString(R.string.text_ok))
                            .setNegativeText(getResources().getString(R.string.text_cancel))
                            .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    restartTest();
                                }
                            }).show();

                }
            }
        });

        navViewRight = findViewById(R.id.nav_view_right);
        // Sets the drawer width to two thirds of the screen width using integer math, e.g. 1080 px
        // gives 720 px. In review mode the right drawer then opens 100 ms later unless the left
        // drawer is open.
        navViewRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                navViewRight.getLayoutParams().width = getScreenWidth() * 2 / 3;
                navViewRight.requestLayout();
                if (getAction() != null) {

                    if (getAction().equals("review") && drawerLayout != null) {
                        drawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                    drawerLayout.openDrawer(GravityCompat.END);
                                }
                            }
                        }, 100);

                    }
                }
            }
        }, 10);
        // Shows the first-run help dialog, whose OK opens the right drawer.
        showLearnGuide();

        // When every question is answered but the test was never submitted, a dialog offers to
        // view the result right away.
        if (test.isIs_finish()) {
            rightTitle.setText(getString(R.string.do_again));
        } else {
            if (test.getTotal_check() == questions.size()) {
                rightTitle.setText(getString(R.string.test_result));
                new DialogLibrary.DialogBuilder(TestHardActivity.this)
                        .setTitle(getString(R.string.test_result))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setMessage(getString(R.string.test_text_finish))
                        .setPositiveText("View Result")
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        submitTest();
                                    }
                                });
                            }
                        }).show();
            } else {
                rightTitle.setText(getString(R.string.test_end));
            }
        }
        // This second pass sets the label that stays. The rightTitle click handler reacts only to
        // the test_result, end_test and do_again strings.
        if (test.isIs_finish()) {
            rightTitle.setText(getString(R.string.do_again));
        } else {
            if (test.getTotal_check() == questions.size()) {
                rightTitle.setText(getString(R.string.test_result));
            } else {
                rightTitle.setText(getString(R.string.end_test));
            }
        }
        // Writes the answers cleared in memory earlier to the database as well, one update per
        // question.
        if (action != null && action.equals("restart")) {
            for (int i = 0; i < questions.size(); i++) {
                TestQuest q = questions.get(i);
                q.setAnswer_user("");
                database.updateTestAnswer(q, level);
            }
        }

        // A finished test hides the time box. Otherwise it shows time_test minus current_time,
        // e.g. 900 and 300 give "00:10:00", and that value seeds remainingSeconds for the timer
        // that onResume starts.
        if (test.isIs_finish()) {
            timeLimitLayout.setVisibility(View.GONE);

        } else {
            timeLimitLayout.setVisibility(View.VISIBLE);
            timeLimitText.setText(formatDuration(test.getTime_test() - test.getCurrent_time()));
            remainingSeconds = test.getTime_test() - test.getCurrent_time();

        }

    }

    @Override
    protected void onAudioReady() {
        super.onAudioReady();
        // The sound animation runs only while audio plays and returns to frame 0 when audio ends.
        // It is null-checked because setupNavButtons looks it up.
        if (soundAnimation != null) {
            soundAnimation.playAnimation();
        }
    }

    @Override
    protected void onAudioEnded() {
        super.onAudioEnded();
        if (soundAnimation != null) {
            soundAnimation.pauseAnimation();
            soundAnimation.setFrame(0);
        }
    }

    public String getAction() {
        return action;
    }

    /**
     * Acts on the "action" extra of ResultTestActivity's reply, and the extras must contain it.
     * "next" sends the test, "next" and the level back to whoever opened this screen and finishes
     * it. "restart" resets in place, and "review" goes to page 0 and opens the question drawer.
     */
    public void handleResult(Intent data) {
        if (data.getExtras().getString("action").equals("next")) {
            action = "next";
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("test", test);
            bundle.putString("action", "next");
            bundle.putString("level", level);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (data.getExtras().getString("action").equals("restart")) {
            action = "restart";
            restartTest();
        } else if (data.getExtras().getString("action").equals("review")) {
            action = "review";

            // currentIndex is set before the jump so onPageSelected sees no change; the drawer
            // opens 100 ms after this is posted.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    currentIndex = 0;
                    viewPager.setCurrentItem(currentIndex, false);
                }

            });
            if (drawerLayout != null) {
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                }, 100);
            }
            // The time box follows the finished flag, the same rule as at the end of onCreate.
            if (test.isIs_finish()) {
                timeLimitLayout.setVisibility(View.GONE);

            } else {
                timeLimitLayout.setVisibility(View.VISIBLE);
                timeLimitText.setText(formatDuration(test.getTime_test() - test.getCurrent_time()));
                remainingSeconds = test.getTime_test() - test.getCurrent_time();
            }
        }
    }



    /**
     * Back first closes an open drawer, left before right. On an unfinished test a pause dialog
     * appears, and confirming saves the page and elapsedSeconds as current_time before finishing,
     * so the next open resumes there. A finished test leaves normally.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            if (!test.isIs_finish()) {
                new DialogLibrary.DialogBuilder(this)

                        .setTitle(getResources().
                                getString(R.string.do_pause_test))
                        .setMessage(getResources()
                                .getString(R.string.do_pause_test_title))

                        .setOnConfirmClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                test.setCurrent_question(currentIndex);
                                test.setCurrent_time(elapsedSeconds);
                                database.updateTest(test);
                                finish();
                            }
                        }).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentIndex differs here only when the page moved without a programmatic jump, such
            // as a swipe, because every jump in this class sets currentIndex first; only such
            // moves trigger the menu guide.
            if (currentIndex != position) {
                showMenuGuide();
            }
            currentIndex = position;
            questionAdapter.setCurrentIndex(position);
            bottomTitle.setText(position + 1 + " / " + questions.size());

            questionAdapter.setSelectedIndex(position);
            // Each page change is saved, so the position survives even when the screen is left
            // without the pause dialog.
            test.setCurrent_question(currentIndex);
            database.updateTest(test);
            if (database.isQuestionMarked(questions.get(currentIndex).getQuestion())) {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
            } else {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
            }
            if (currentIndex == 0) {
                previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                previousIcon.setColorFilter(Color.parseColor("#ffffff"));
            }
            if (currentIndex == questions.size() - 1) {
                nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                nextIcon.setColorFilter(Color.parseColor("#ffffff"));
            }
            // Plays audio for the new page: the answer once the test is finished, the question
            // otherwise, and nothing while viewLine shows audio is off.
            if (viewLine.getVisibility() != View.VISIBLE) {
                if (test.isIs_finish()) {
                    playTestAnswer(questions.get(currentIndex));
                } else {
                    playTestQuestion(questions.get(currentIndex));
                }
            }
        }
    };

    /**
     * Resets the finish flag, position, score and used time, then clears every answer in memory
     * and in the database before rebuilding the pages. The order matters: the new adapter is built
     * after is_finish is false and the answers are empty, so the pages open unanswered.
     */
    public void restartTest() {
        test.setIs_finish(false);
        test.setCurrent_question(0);
        test.setTotal_check(0);
        test.setTotal_success(0);
        test.setCurrent_time(0);

        database.updateTest(test);
        currentIndex = 0;
        for (int i = 0; i < questions.size(); i++) {
            TestQuest q = questions.get(i);
            q.setAnswer_user("");
            database.updateTestAnswer(q, level);
        }
        // Tells the drawer list to redraw its rows as unfinished and unanswered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questionAdapter != null) {
                    questionAdapter.setFinished(false);
                    questionAdapter.notifyDataSetChanged();
                }
            }
        });

        TestPagerAdapter adapter = new TestPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, questions, test.isIs_finish());
        // Removing the listener before adding it leaves exactly one registration after the adapter
        // swap.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        currentIndex = 0;
        test.setCurrent_question(0);
        recyclerList.smoothScrollToPosition(currentIndex);
        bottomTitle.setText("1 / " + questions.size());
        rightTitle.setText(getString(R.string.end_test));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questionAdapter != null) {
                    questionAdapter.setFinished(false);
                    questionAdapter.setCurrentIndex(0);
                    questionAdapter.setSelectedIndex(0);
                }
            }
        });
        // With current_time now 0 the full time_test is loaded, e.g. 1200 seconds gives "00:20:00"
        // and a 1,200,000 ms timer that starts immediately instead of waiting for onResume.
        timeLimitLayout.setVisibility(View.VISIBLE);
        timeLimitText.setText(formatDuration(test.getTime_test() - test.getCurrent_time()));
        remainingSeconds = test.getTime_test() - test.getCurrent_time();
        countDownTimer = new TestTimer(1000, (remainingSeconds) * 1000L);
        countDownTimer.start();

        // Page 0 audio is started directly, following the same viewLine rule as in onCreate.
        if (currentIndex == 0) {
            if (viewLine.getVisibility() != View.VISIBLE) {

                if (test.isIs_finish()) {
                    playTestAnswer(questions.get(currentIndex));
                } else {
                    playTestQuestion(questions.get(currentIndex));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from closing the database are ignored. The player is released and the timer
        // cancelled and nulled so no later tick updates this screen.
        try {
            database.close();
        } catch (Exception err) {
        }
        releasePlayer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer object is kept and paused, and onResume calls resume on it instead of building
        // a new one.
        pausePlayer();
        if (countDownTimer != null) {
            countDownTimer.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
        // On the first resume, or after onFinish cleared the timer, a new timer starts from
        // remainingSeconds if any time is left. With no time left on an unfinished test, a
        // non-cancellable time-over dialog leads to submitTest after the interstitial.
        if (countDownTimer == null) {
            if (!test.isIs_finish()) {
                if (remainingSeconds > 0) {

                    countDownTimer = new TestTimer(1000, (remainingSeconds) * 1000L);
                    countDownTimer.start();
                } else {
                    timeLimitText.setText("00:00:00");
                    new DialogLibrary.DialogBuilder(TestHardActivity.this)
                            .setTitle("Exam time is over")
                            .setMessage("Please see the test results and explain the answers!")
                            .setPositiveText(getResources().getString(R.string.text_ok)).setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                        @Override
                                        public void onAdClosed() {
                                            submitTest();
                                        }
                                    });
                                }
                            }).show();
                }
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.resume();
            }
        }

    }

    /**
     * Wires the back, drawer and audio buttons and sets the starting audio state shown by
     * viewLine; onCreate depends on viewLine being assigned here.
     */
    public void setupNavButtons() {
        FrameLayout back, list;
        back = findViewById(R.id.btn_back);
        styleRoundButton(back);
        back.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        list = findViewById(R.id.btn_list);
        styleRoundButton(list);
        list.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                if (drawerLayout != null) {
                    if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.openDrawer(GravityCompat.END);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    }
                }
            }
        });


        audioButton = findViewById(R.id.btn_audio);
        styleRoundButton(audioButton);
        soundAnimation = findViewById(R.id.animSound);
        viewLine = findViewById(R.id.viewLine);
        // Premium users follow the audio pref. Free users get audio off on tests past secondIndex
        // and the free sound pref otherwise, e.g. with secondIndex 3 a test with zIndex 4 stays
        // off whatever the pref says.
        if (AppPrefs.isPremium()) {
            if (AppPrefs.isAudioOn()) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (test.getzIndex() > secondIndex) {
                viewLine.setVisibility(View.VISIBLE);
            } else {
                if (AppPrefs.isSoundEnableFree()) {
                    viewLine.setVisibility(View.GONE);
                } else {
                    viewLine.setVisibility(View.VISIBLE);
                }
            }
        }
        audioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Free users on tests with a zIndex at or above secondIndex get an upgrade dialog
                // instead of a toggle. Otherwise the matching pref is flipped and viewLine follows
                // it; turning audio on plays the current page and turning it off releases the
                // player.
                if (!AppPrefs.isPremium() && test.getzIndex() >= secondIndex) {
                    new DialogLibrary.DialogBuilder(TestHardActivity.this)
                            .setTitle("Learning by audio")
                            .setMessage("Learn via voice assistant for better memorization, protect your eyes when you have to look at the screen for a long time. You need to upgrade to use this feature!")
                            .setPositiveText(getString(R.string.text_ok))
                            .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    showPremiumDialog();
                                }
                            }).show();
                } else {
                    if (AppPrefs.isPremium()) {
                        AppPrefs.setAudioOn(!AppPrefs.isAudioOn());
                        if (AppPrefs.isAudioOn()) {
                            viewLine.setVisibility(View.GONE);
                        } else {
                            viewLine.setVisibility(View.VISIBLE);
                        }

                        if (AppPrefs.isAudioOn()) {
                            if (test.isIs_finish()) {
                                playTestAnswer(questions.get(currentIndex));
                            } else {
                                playTestQuestion(questions.get(currentIndex));
                            }
                        } else {
                            releasePlayer();
                        }
                    } else {
                        AppPrefs.setSoundEnableFree(!AppPrefs.isSoundEnableFree());
                        if (AppPrefs.isSoundEnableFree()) {
                            viewLine.setVisibility(View.GONE);
                        } else {
                            viewLine.setVisibility(View.VISIBLE);
                        }

                        if (AppPrefs.isSoundEnableFree()) {
                            if (test.isIs_finish()) {
                                playTestAnswer(questions.get(currentIndex));
                            } else {
                                playTestQuestion(questions.get(currentIndex));
                            }
                        } else {
                            releasePlayer();
                        }
                    }

                }


            }


        });
    }

    /**
     * Shown until OK is pressed, since the flag is written only in the OK handler; the dialog
     * cannot be cancelled or closed by touching outside.
     */
    public void showLearnGuide() {
        if (!AppPrefs.getBoolean("DIALOG_LEARN_GUIDE")) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_guide);

            final View btnOk = dialog.findViewById(R.id.btn_ok);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                    AppPrefs.putBoolean("DIALOG_LEARN_GUIDE", true);
                    if (drawerLayout != null) {
                        drawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.openDrawer(GravityCompat.END);
                            }
                        }, 10);
                    }
                }
            });

            dialog.show();
        }
    }

    public void showMenuGuide() {
        // The flag is written before the spotlight starts, so the guide runs at most once even if
        // it is dismissed early. The tooltip points at the drawer button with a radius of 64.
        if (!AppPrefs.getBoolean("GUIDE_TEST")) {
            AppPrefs.putBoolean("GUIDE_TEST", true);
            GuideTooltip menuTooltip = new GuideTooltip.GuideTooltipBuilder(this)
                    .setPoint(findViewById(R.id.btn_list))
                    .setRadius(64)
                    .setTitle(getResources().getString(R.string.guide_menu_title))
                    .setDescription(getResources().getString(R.string.guide_menu_content))
                    .setListener(new GuideTooltipListener<GuideTooltip>() {
                        @Override
                        public void onStarted(GuideTooltip target) {

                        }

                        @Override
                        public void onEnded(GuideTooltip target) {

                        }
                    }).build();
            SpotlightView.with(this)
                    .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                    .setDuration(1000)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(menuTooltip).setClosedOnTouchedOutside(true)
                    .setOnStartedListener(new SpotlightStartListener() {
                        @Override
                        public void onStarted() {

                        }
                    }).setOnEndedListener(new SpotlightEndListener() {
                        @Override
                        public void onEnded() {

                        }
                    }).start();
        }
    }

    /**
     * Drives the on-screen countdown through CountDownBase callbacks. Both constructor values are
     * in milliseconds, since callers pass 1000 and remainingSeconds times 1000.
     */
    private class TestTimer extends CountDownBase {

        public TestTimer(long intervalMillis, long durationMillis) {
            super(intervalMillis, durationMillis);
        }

        /**
         * The work runs on the UI thread because it touches views. The timer is cleared so
         * onResume sees null. current_time is set to time_test and remainingSeconds to 0, so a
         * resume or a later visit starts with 0 seconds left and goes straight to the time-over
         * dialog. Exceptions here are swallowed.
         */
        @Override
        protected void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeLimitText.setText("00:00:00");
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        test.setCurrent_time(test.getTime_test());
                        remainingSeconds = 0;
                        database.updateTest(test);
                        new DialogLibrary.DialogBuilder(TestHardActivity.this)
                                .setTitle("Exam time is over")
                                .setMessage("Please see the test results and explain the answers!")
                                .setPositiveText(getResources().getString(R.string.text_ok)).setCanceledOnTouchOutside(false)
                                .setCancelable(false)
                                .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                            @Override
                                            public void onAdClosed() {
                                                submitTest();
                                            }
                                        });
                                    }
                                }).show();
                    } catch (Exception err) {
                    }
                }

            });
        }

        @Override
        protected void onTick() {
            if (countDownTimer != null) {
                // Seconds left: remaining time at start minus the time elapsed since then
                final long diff = (remainingSeconds) - countDownTimer.getElapsedMillis() / 1000;
                // For example, time_test 600 and current_time 120 give remainingSeconds 480. At
                // 30,500 ms into the timer, integer division drops the half second, so diff is
                // 450, elapsedSeconds is 150 and the box reads "00:07:30".
                elapsedSeconds = test.getTime_test() - (int) diff;
                test.setCurrent_time(elapsedSeconds);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeLimitText != null) {
                            timeLimitText.setText(formatDuration((int) diff));
                            // At exactly 60 seconds left the timer pauses behind a non-cancellable
                            // warning and resumes when OK is pressed.
                            if (diff == 60) {
                                if (countDownTimer != null) {
                                    countDownTimer.pause();
                                }

                                new DialogLibrary.DialogBuilder(TestHardActivity.this)
                                        .setTitle("Time is running out")
                                        .setMessage("Exam time is running out, please check all your answers!")
                                        .setPositiveText(getResources().getString(R.string.text_ok))
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                            @Override
                                            public void onClick() {
                                                if (countDownTimer != null) {
                                                    countDownTimer.resume();
                                                }
                                            }
                                        }).show();
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to at least two digits, with
     * hours not capped: 3725 gives "01:02:05" and 360000 gives "100:00:00".
     */
    public static String formatDuration(int seconds) {
        int sec = seconds;
        int min = sec / 60;
        sec = sec - min * 60;

        int hour = 0;
        String sHour, sMin, sSec;
        // Hours are split off only from 60 minutes upward; below that the hour part stays 0.
        if (min >= 60) {
            hour = min / 60;
            min = min - hour * 60;
        }
        if (hour < 10) {
            sHour = "0" + hour;
        } else {
            sHour = "" + hour;
        }
        if (min < 10) {
            sMin = "0" + min;
        } else {
            sMin = "" + min;
        }
        if (sec < 10) {
            sSec = "0" + sec;
        } else {
            sSec = "" + sec;
        }
        return sHour + ":" + sMin + ":"
                + sSec;
    }

    /**
     * Marks the test finished and cancels the timer, then scores it: an answer is correct when it
     * equals the question's correct answer and checked when non-empty. For example, answers "a",
     * "" and "c" against "a", "b" and "d" give total_success 1 and total_check 2. After saving,
     * the pages are rebuilt with the finished flag and ResultTestActivity opens, and its reply
     * arrives in handleResult.
     */
    private void submitTest() {
        test.setIs_finish(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        test.setCurrent_question(currentIndex);
        int cor = 0;
        int amount = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getAnswer_user() != null
                    && questions.get(i).getAnswer_user().equals(questions.get(i).getQuestion().getAnswer_correct())) {
                cor++;
            }
            if (questions.get(i).getAnswer_user() != null && !questions.get(i).getAnswer_user().equals("")) {
                amount++;
            }
        }
        test.setTotal_success(cor);
        test.setTotal_check(amount);
        database.updateTest(test);
        rightTitle.setText(getString(R.string.do_again));
        TestPagerAdapter adapter = new TestPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, questions, test.isIs_finish());
        // Removing the listener before adding it keeps a single registration across the adapter
        // swap.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        // Reapplies the saved index on the new adapter without animation, so the view stays on the
        // page where the test ended.
        viewPager.setCurrentItem(currentIndex, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questionAdapter != null) {
                    questionAdapter.setFinished(true);
                }

            }
        });
        pausePlayer();
        Intent intent = new Intent(this, ResultTestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("test", test);
        bundle.putString("level", level);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
    }

    /**
     * Replaces the answered question at pos, saves it, and recounts checked and correct answers
     * over the whole list, so a changed answer is never counted twice. When all questions are
     * answered on an unfinished test the label becomes test_result and a dialog offers the result.
     * Answering the last page with gaps left points the user to the first unanswered question.
     */
    public void updateAnswer(final TestQuest quest, final int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questionAdapter != null) {
                    questionAdapter.notifyItemChanged(pos);
                }

            }
        });
        questions.set(pos, quest);
        database.updateTestAnswer(quest, level);
        int amount = 0;
        int cor = 0;
        for (int i = 0; i < questions.size(); i++) {
            TestQuest question = questions.get(i);
            if (question.getAnswer_user() != null && !question.getAnswer_user().equals("")) {
                amount++;
            }
            if (question.getAnswer_user() != null && !question.getAnswer_user().equals("")) {
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
                    cor++;
                }
            }
        }
        // The counts are saved on every answer, which lets onCreate offer the result when a fully
        // answered test is reopened.
        test.setTotal_check(amount);
        test.setTotal_success(cor);
        database.updateTest(test);
        if (!test.isIs_finish()) {

            if (amount == questions.size()) {
                rightTitle.setText(getString(R.string.test_result));
                new DialogLibrary.DialogBuilder(TestHardActivity.this)
                        .setTitle(getString(R.string.test_result))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setMessage(getString(R.string.text_finish_test))
                        .setPositiveText("View Result")
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showInterstitial(TestHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        submitTest();
                                    }
                                });
                            }
                        }).show();
            } else {
                // Only answering the last page while gaps remain brings up the reminder; answers
                // on earlier pages just keep the end_test label.
                if (pos == (questions.size() - 1)) {
                    rightTitle.setText(getString(R.string.end_test));
                    if (amount < questions.size()) {
                        new DialogLibrary.DialogBuilder(TestHardActivity.this)
                                .setTitle(getString(R.string.test_result))
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setMessage(getString(R.string.not_finish_test))
                                .setPositiveText("Go to unfinished question")
                                .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        for (int i = 0; i < questions.size(); i++) {
                                            TestQuest q = questions.get(i);
                                            if (q.getAnswer_user() == null || q.getAnswer_user().equals("")) {
                                                int firstUnanswered = i;
                                                // Unlike the stop-test path, this jump runs without
                                                // an interstitial, right after the posted runnable
                                                // executes.
                                                viewPager.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        currentIndex = firstUnanswered;
                                                        bottomTitle.setText(currentIndex + 1 + " / " + questions.size());
                                                        viewPager.setCurrentItem(currentIndex, false);
                                                        if (drawerLayout != null) {
                                                            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                                                drawerLayout.openDrawer(GravityCompat.END);
                                                            } else {
                                                                drawerLayout.closeDrawer(GravityCompat.END);
                                                            }
                                                        }
                                                        recyclerList.smoothScrollToPosition(firstUnanswered);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }).show();
                    }
                } else {
                    rightTitle.setText(getString(R.string.end_test));
                }
            }
        }
    }
}
