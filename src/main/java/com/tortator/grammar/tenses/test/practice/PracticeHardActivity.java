/*
 * Runs a practice session in which the learner pages through questions, answers them and reviews
 * the results. The questions load from the database for the level and practice passed in the
 * intent. The ViewPager, the side drawer's question list and the bottom counter are kept in step
 * by the pageChangeListener, which also saves the current question index after every page change.
 * Answers come back through updateAnswer, which recounts progress and decides between the "end",
 * "result" and "do again" states shown in rightTitle. A finished practice opens
 * ResultPracticeActivity, and handleResult then moves on, restarts or reviews. Question audio
 * plays only while dividerLine is hidden.
 */
package com.tortator.grammar.tenses.test.practice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.admob.AdmobNativeAdManager.AdClosedListener;
import com.ads.control.customview.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.utils.LinearLayoutManagerWithSmoothScroller;
import com.tortator.grammar.tenses.test.utils.RoundCornerLayout;
import com.rey.material.widget.FrameLayout;

import base.AudioBaseActivity;
import grammar.database.EnglishDatabase;
import adapter.QuestionPagerAdapter;
import listener.ClickCallback;
import util.AppPrefs;
import dialog.DialogLibrary.DialogBuilder;
import dialog.DialogLibrary.DialogClickListener;
import spotlight.GuideTooltip;
import spotlight.GuideTooltipListener;
import spotlight.SpotlightEndListener;
import spotlight.SpotlightStartListener;
import spotlight.SpotlightView;

import java.util.ArrayList;

/**
 * The text of rightTitle works as the session state. The practice_end text means answering is in
 * progress, practice_result means every question is answered and the result waits, and do_again
 * means the practice is finished. Its click handler branches on that text.
 */
public class PracticeHardActivity extends AudioBaseActivity {
    private CustomTextView rightTitle;
    private CustomTextView bottomTitle;
    private CustomTextView titleView;
    /**
     * Index of the question on screen, used for the counter, the bookmark, the arrows and audio.
     * Click handlers set it before calling setCurrentItem, and onPageSelected overwrites it after
     * any swipe.
     */
    private int currentPage;
    /**
     * One list shared by the pager adapter, the drawer list adapter and the answer counts, so
     * changes to an item show up in all three.
     */
    private ArrayList<PracticeQuest> quests;
    private ViewPager viewPager;
    private RecyclerView questionList;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private QuestionResultAdapter adapter;
    private Practice practice;
    /**
     * Extras key "level" selects both the practice list and the questions, and is passed on with
     * every answer and to the result screen.
     */
    private String level;
    private DrawerLayout drawerLayout;
    private RelativeLayout navViewRight;
    private RoundCornerLayout rightMenuLayout;
    private EnglishDatabase practiceRepository;
    /**
     * Its visibility doubles as the audio switch: VISIBLE means audio is off, GONE means question
     * audio plays on page changes.
     */
    private View dividerLine;
    /**
     * Null, or one of "restart", "review" or "next". The first two come from the intent or from
     * handleResult; "next" only from handleResult.
     */
    private String action;
    /**
     * zIndex limit for free users' audio. Practices above it start with audio off, and from it
     * onward the audio button shows the upgrade dialog.
     */
    private int indexTestSecond;

    private LottieAnimationView lavPlay;
    private FrameLayout btnAudio;
    /**
     * Receives ResultPracticeActivity's reply. It is registered in onCreate because the AndroidX
     * result API requires registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Base-class callback when audio starts; the Lottie icon animates while sound plays.
     */
    @Override
    protected void onAudioReady() {
        super.onAudioReady();
        if (lavPlay != null) {
            lavPlay.playAnimation();
        }
    }

    /**
     * Stops the icon and rewinds it to frame 0 so it shows the same idle frame each time playback
     * ends.
     */
    @Override
    protected void onAudioEnded() {
        super.onAudioEnded();
        if (lavPlay != null) {
            lavPlay.pauseAnimation();
            lavPlay.setFrame(0);
        }
    }

    public boolean isAudioActive() {
        return dividerLine != null && dividerLine.getVisibility() != View.VISIBLE;
    }

    /**
     * Order matters here: extras are read and initButtons runs before any code that reads
     * dividerLine or practice, and the restart answers are cleared in memory before the adapters
     * are built on quests.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_practice_hard);

        // Every extra is read without a null check, so the launching screen must always supply
        // "level" and "practice".
        practiceRepository = new EnglishDatabase(this);
        level = getIntent().getExtras().getString("level");
        practice = (Practice) getIntent().getExtras().getParcelable("practice");
        indexTestSecond = getIntent().getExtras().getInt("index_test_second");
        // An extra of 0 is taken as "not given". The limit then becomes the zIndex of the third
        // practice in the level, for example 3 if that practice has zIndex 3. With fewer than
        // three practices it stays 0.
        if (indexTestSecond == 0) {
            ArrayList<Practice> practices = practiceRepository.getPractices(level);

            if (practices.size() >= 3) {
                indexTestSecond = practices.get(2).getzIndex();
            }
        }
        action = getIntent().getExtras().getString("action");
        // Only RESULT_OK replies reach handleResult; a cancelled result screen leaves this screen
        // as it is.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleResult(result.getData());
                        }
                    }
                }
        );

        bottomTitle = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        questionList = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = (ImageView) findViewById(R.id.ic_bookmark);
        rightTitle = (CustomTextView) findViewById(R.id.rightTitle);
        rightMenuLayout = findViewById(R.id.rltRightMenu);
        rightMenuLayout.setVisibility(View.VISIBLE);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.shadow_light));
        titleView = (CustomTextView) findViewById(R.id.timeCounter);
        // Answers already saved come back inside these objects, which is how a paused practice
        // resumes with its choices.
        quests = practiceRepository.getPracticeQuestions(this, practice, level);
        // Clearing here keeps the adapters built below from showing old answers.
        if (action != null && action.equals("restart")) {
            for (int i = 0; i < quests.size(); i++) {
                PracticeQuest quest = quests.get(i);
                quest.setAnswer_user("");
            }
        }
        // Must run before the dividerLine checks below, because it is what finds and sets
        // dividerLine.
        initButtons();
        // The finished flag tells the pager whether it shows questions for answering or in their
        // finished form. Every later rebuild passes the flag current at that moment.
        QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, quests, practice.isIs_finish());
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(questionPagerAdapter);

        titleView.setText(practice.getName());
        // Saved positions are resumed only when neither "review" nor "restart" was asked for;
        // those two always start at question 1.
        if (practice.getCurrent_question() > 0 && (action == null || !(action.equals("review") || action.equals("restart")))) {
            // The jump is posted so it runs after the adapter is attached. A jump to any page but
            // 0 fires onPageSelected, which plays that page's audio and repaints the arrows.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    currentPage = practice.getCurrent_question();
                    bottomTitle.setText((currentPage + 1) + " / " + quests.size());
                    viewPager.setCurrentItem(currentPage, false);
                }
            });
        } else {
            // Audio is started by hand for the first page because the ViewPager does not report
            // its initial page through onPageSelected.
            currentPage = 0;
            bottomTitle.setText((currentPage + 1) + " / " + quests.size());

            if (currentPage == 0 && dividerLine.getVisibility() != View.VISIBLE) {
                if (practice.isIs_finish()) {
                    playPracticeFeedback(quests.get(currentPage));
                } else {
                    playPracticeQuestion(quests.get(currentPage));
                }
            }
        }

        // In the resume case the posted jump has not run yet, so currentPage is still 0 here.
        // onPageSelected repaints the arrows and bookmark once it does.
        if (currentPage == 0) {
            previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            previousIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (currentPage == quests.size() - 1) {
            nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            nextIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (practiceRepository.isQuestionMarked(quests.get(currentPage).getQuestion())) {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
        } else {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
        }

        questionList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));

        // The drawer list gets the same quests and the finished flag, so it can show answer state
        // per item. The highlight starts on currentPage.
        adapter = new QuestionResultAdapter(quests, this);
        adapter.refreshItems(practice.isIs_finish());
        adapter.setItemClickListener(new ItemClickListener());
        questionList.setAdapter(adapter);
        adapter.setSelectedPosition(currentPage);


        // currentPage is moved before the page is set, so onPageSelected sees no change of index
        // and does not show the menu guide for arrow taps.
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage < quests.size() - 1) {

                    currentPage += 1;
                    // Posting with a delay of 0 defers the page change until the click has
                    // finished dispatching.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPage, true);
                        }
                    }, 0);
                }
            }
        });

        // Mirror of the next arrow: a no-op on the first page.
        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage > 0) {
                    currentPage -= 1;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPage, true);
                        }
                    }, 0);
                }
            }
        });

        // Each branch passes isQuestionMarked's current value back to setQuestionMarked, and the
        // icon is then redrawn from a fresh isQuestionMarked read.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (practiceRepository.isQuestionMarked(quests.get(currentPage).getQuestion())) {
                    practiceRepository.setQuestionMarked(quests.get(currentPage).getQuestion(), true);
                } else {
                    practiceRepository.setQuestionMarked(quests.get(currentPage).getQuestion(), false);
                }
                if (practiceRepository.isQuestionMarked(quests.get(currentPage).getQuestion())) {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
                } else {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
                }
            }
        });

        // The result and finish paths show an interstitial and call showResultScreen only from
        // onAdClosed, so the result screen depends on that callback running.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightTitle.getText().toString().equals(getString(R.string.practice_result))) {
                    AdmobNativeAdManager.getInstance().showInterstitial(PracticeHardActivity.this, new AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            showResultScreen();
                        }
                    });
                } else if (rightTitle.getText().toString().equals(getString(R.string.practice_end))) {

                    // A question counts as unanswered when its answer is null or empty. One gap is
                    // enough to stop the loop.
                    boolean isFinishAll = true;

                    for (int i = 0; i < quests.size(); i++) {
                        PracticeQuest practiceQuest = quests.get(i);
                        if (practiceQuest.getAnswer_user() == null || practiceQuest.getAnswer_user().equals("")
                                || practiceQuest.getAnswer_user().isEmpty()) {
                            isFinishAll = false;
                            break;
                        }
                    }

                    // The dialog takes the learner to the first unanswered question, after an
                    // interstitial.
                    if (!isFinishAll) {
                        new DialogBuilder(PracticeHardActivity.this)
                                .setTitle("STOP PRACTICE")
                                .setMessage("You need to complete all questions and choose \"FINISH PRACTICE\" to check answer and explanation!!")
                                .setPositiveText("Go to unfinished question")
                                .setOnPositiveClick(new DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The loop breaks at the first gap, so only one jump is
                                        // posted. With answers for questions 1, 2 and 4 of 5, the
                                        // jump goes to index 2, shown as "3 / 5".
                                        for (int i = 0; i < quests.size(); i++) {
                                            PracticeQuest practiceQuest = quests.get(i);
                                            if (practiceQuest.getAnswer_user() == null || practiceQuest.getAnswer_user().equals("")) {
                                                int firstUnanswered = i;
                                                viewPager.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // firstUnanswered is a fresh local per match, so the
                                                        // inner callbacks can capture it.
                                                        AdmobNativeAdManager.getInstance().showInterstitial(PracticeHardActivity.this, new AdClosedListener() {
                                                            @Override
                                                            public void onAdClosed() {
                                                                currentPage = firstUnanswered;
                                                                bottomTitle.setText((currentPage + 1) + " / " + quests.size());
                                                                viewPager.setCurrentItem(currentPage, false);
                                                                // Opens the end drawer unless the start drawer is
                                                                // open, and then scrolls the list to the same index
                                                                // so the target row is visible.
                                                                if (drawerLayout != null) {
                                                                    if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                                                        drawerLayout.openDrawer(GravityCompat.END);
                                                                    } else {
                                                                        drawerLayout.closeDrawer(GravityCompat.END);
                                                                    }
                                                                }
                                                                questionList.smoothScrollToPosition(firstUnanswered);
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // With every question answered, confirming stops the practice. The
                        // interstitial here is the "if ready" variant before the result screen.
                        new DialogBuilder(PracticeHardActivity.this)
                                .setTitle("STOP PRACTICE")
                                .setMessage("Do you want to stop practice?")
                                .setPositiveText(getResources().getString(R.string.text_ok))
                                .setNegativeText(getResources().getString(R.string.text_cancel))
                                .setOnPositiveClick(new DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        AdmobNativeAdManager.getInstance().showInterstitialIfReady(PracticeHardActivity.this, new AdClosedListener() {
                                            @Override
                                            public void onAdClosed() {
                                                showResultScreen();
                                            }
                                        });
                                    }
                                }).show();
                    }
                } else if (rightTitle.getText().toString().equals(getString(R.string.do_again))) {
                    // Retaking resets progress and answers in both memory and the database through
                    // restartPractice.
                    new DialogBuilder(PracticeHardActivity.this)
                            .setTitle("DO AGAIN")
                            .setMessage("Do you want to retake this practice?")
                            .setPositiveText(getResources().getString(R.string.text_ok))
                            .setNegativeText(getResources().getString(R.string.text_cancel))
                            .setOnPositiveClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    restartPractice();
                                }
                            })
                            .show();
                }
            }
        });

        // The drawer panel is resized in a posted, delayed task, to two thirds of
        // getScreenWidth(); a width of 1080 gives 720.
        navViewRight = (RelativeLayout) findViewById(R.id.nav_view_right);
        navViewRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                navViewRight.getLayoutParams().width = getScreenWidth() * 2 / 3;
                navViewRight.requestLayout();

                // In review mode the question list opens on its own, after a further 100 ms delay.
                if (action != null && action.equals("review")) {
                    if (drawerLayout != null) {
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

        // Shown at most once per install; its OK button also opens the question drawer.
        showLearnGuide();
        // Picks the first rightTitle state from saved progress. A finished practice offers a
        // retake.
        if (practice.isIs_finish()) {
            rightTitle.setText(getString(R.string.do_again));
        } else if (practice.getTotal_check() == quests.size()) {
            rightTitle.setText(getString(R.string.practice_result));
            new DialogBuilder(PracticeHardActivity.this)
                    .setTitle(getString(R.string.practice_result))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setMessage(getString(R.string.practice_text_finish))
                    .setPositiveText("View Result")
                    .setOnPositiveClick(new DialogClickListener() {
                        @Override
                        public void onClick() {
                            AdmobNativeAdManager.getInstance().showInterstitial(PracticeHardActivity.this, new AdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    showResultScreen();
                                }
                            });
                        }
                    }).show();
        } else {
            // Any other case means answering is still under way.
            rightTitle.setText(getString(R.string.practice_end));
        }

        // The answers cleared earlier are only persisted here, one updatePracticeAnswer per question.
        if (action != null && action.equals("restart")) {
            for (int i = 0; i < quests.size(); i++) {
                PracticeQuest quest = quests.get(i);
                quest.setAnswer_user("");
                practiceRepository.updatePracticeAnswer(quest, level);
            }
        }


    }

    /**
     * Tapping a drawer row jumps to that question without animation, after any ready interstitial
     * closes.
     */
    private class ItemClickListener implements QuestionResultAdapter.OnItemClickListener {

        /**
         * currentPage is set before setCurrentItem, so the page listener sees no index change and
         * skips the menu guide.
         */
        @Override
        public void onItemClick(View view, final int position) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdmobNativeAdManager.getInstance().showInterstitialIfReady(PracticeHardActivity.this, new AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            currentPage = position;
                            viewPager.setCurrentItem(position, false);

                        }
                    });
                }
            }, 0);
        }
    }

    /**
     * Reads the "action" extra with no null check, so ResultPracticeActivity must always send it
     * on RESULT_OK. Values other than "next", "restart" and "review" are ignored.
     */
    public void handleResult(Intent data) {

        // "next" is passed upward: this screen returns RESULT_OK with practice, level and action,
        // then closes.
        if (data.getExtras().getString("action").equals("next")) {
            action = "next";
            Intent intent = new Intent();
            intent.putExtra("action", "next");
            Bundle bundle = new Bundle();
            bundle.putParcelable("practice", practice);
            bundle.putString("level", level);
            bundle.putString("action", "next");
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (data.getExtras().getString("action").equals("restart")) {
            // action is recorded first so later checks in this activity see the restart.
            action = "restart";
            restartPractice();
        } else if (data.getExtras().getString("action").equals("review")) {
            // Review keeps the finished state and only returns to question 1 with the drawer
            // opening 100 ms later. It is posted so it runs after the pager settles.
            action = "review";
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    currentPage = 0;
                    viewPager.setCurrentItem(currentPage, false);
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
        }
    }

    /**
     * Resets progress to question 1 with no answers, saves that, then rebuilds both views. The
     * pager gets a new adapter because its finished flag is fixed when the adapter is built.
     */
    public void restartPractice() {
        practice.setIs_finish(false);
        practice.setCurrent_question(0);
        practice.setTotal_check(0);
        practice.setTotal_success(0);
        // Saved before the answers are cleared, so the stored progress never lists answers for a
        // practice marked unfinished and unchecked.
        practiceRepository.updatePracticeProgress(practice);
        currentPage = 0;

        // Each answer is saved one at a time; 20 questions mean 20 updatePracticeAnswer calls.
        for (int i = 0; i < quests.size(); i++) {
            PracticeQuest practiceQuest = quests.get(i);
            practiceQuest.setAnswer_user("");
            practiceRepository.updatePracticeAnswer(practiceQuest, level);
        }

        // Refreshes the drawer list to its unfinished form now that every answer is empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.refreshItems(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, quests, practice.isIs_finish());
        // ViewPager keeps a list of listeners, so the one added in onCreate is taken off before
        // it is added again on a rebuild.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(questionPagerAdapter);
        // Set again after setAdapter, because a new adapter may report its page through the
        // listener.
        currentPage = 0;
        practice.setCurrent_question(0);
        questionList.smoothScrollToPosition(currentPage);
        bottomTitle.setText("1 / " + quests.size());
        rightTitle.setText(getString(R.string.practice_end));


        // Moves the drawer highlight back to the first row through both adapter methods.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.refreshItems(false);
                    adapter.updateSelectedPosition(0);
                    adapter.setSelectedPosition(0);
                }
            }
        });

        // Since the practice was just marked unfinished, the question audio, not the feedback,
        // plays for question 1 when audio is on.
        if (currentPage == 0 && dividerLine.getVisibility() != View.VISIBLE) {
            if (practice.isIs_finish()) {
                playPracticeFeedback(quests.get(currentPage));
            } else {
                playPracticeQuestion(quests.get(currentPage));
            }
        }
    }

    /**
     * Wires the back, list and audio buttons and sets the first audio state. It reads practice and
     * indexTestSecond, so onCreate must set both first.
     */
    public void initButtons() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        styleRoundButton(btnBack);

        // ClickCallback's onSafeClick stands in for onClick here, and the back button goes through
        // onBackPressed so its pause dialog applies.
        btnBack.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                PracticeHardActivity.this.onBackPressed();
            }
        });
        // The list button toggles only the end drawer, which holds the question list.
        FrameLayout btnList = findViewById(R.id.btn_list);
        styleRoundButton(btnList);

        btnList.setOnClickListener(new ClickCallback() {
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

        btnAudio = findViewById(R.id.btn_audio);
        styleRoundButton(btnAudio);
        lavPlay = findViewById(R.id.animSound);
        // Found here because the audio state below is stored in its visibility.
        dividerLine = findViewById(R.id.viewLine);

        // Premium users follow the saved audio switch.
        if (AppPrefs.isPremium()) {
            if (!AppPrefs.isAudioOn()) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
            }
        } else {
            // Free users beyond the limit always start muted. Within it they follow their own
            // saved switch.
            if (practice.getzIndex() > indexTestSecond) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                if (AppPrefs.isSoundEnableFree()) {
                    //đủ điều kiện nghe audio
                    dividerLine.setVisibility(View.GONE);
                } else {
                    // không đủ điều kiện
                    dividerLine.setVisibility(View.VISIBLE);
                }
            }
        }

        // Toggling stores the new setting, updates dividerLine, and either plays the current page
        // at once or releases the player.
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check uses >= while the start state above uses >, so a free user at exactly
                // the limit can start with audio on but gets the upgrade dialog on tapping the
                // button.
                if (!AppPrefs.isPremium() && practice.getzIndex() >= indexTestSecond) {
                    new DialogBuilder(PracticeHardActivity.this)
                            .setTitle("Learning by audio")
                            .setMessage("Learn via voice assistant for better memorization, protect your eyes when you have to look at the screen for a long time. You need to upgrade to use this feature!")
                            .setPositiveText(getString(R.string.text_ok))
                            .setOnPositiveClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    showPremiumDialog();
                                }
                            }).show();
                    return;
                }

                // Premium and free users keep separate saved switches, isAudioOn and
                // isSoundEnableFree.
                if (AppPrefs.isPremium()) {
                    AppPrefs.setAudioOn(!AppPrefs.isAudioOn());
                    if (AppPrefs.isAudioOn()) {
                        dividerLine.setVisibility(View.GONE);
                    } else {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (AppPrefs.isAudioOn()) {
                        if (practice.isIs_finish()) {
                            playPracticeFeedback(quests.get(currentPage));
                        } else {
                            playPracticeQuestion(quests.get(currentPage));
                        }
                    } else {
                        releasePlayer();
                    }
                } else {
                    // Reached only when zIndex is below the limit, since the check above returned.
                    AppPrefs.setSoundEnableFree(!AppPrefs.isSoundEnableFree());
                    if (AppPrefs.isSoundEnableFree()) {
                        dividerLine.setVisibility(View.GONE);
                    } else {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (AppPrefs.isSoundEnableFree()) {
                        if (practice.isIs_finish()) {
                            playPracticeFeedback(quests.get(currentPage));
                        } else {
                            playPracticeQuestion(quests.get(currentPage));
                        }
                    } else {
                        releasePlayer();
                    }
                }
            }
        });
    }

    /**
     * Guarded by the DIALOG_LEARN_GUIDE pref, which is set only when OK is pressed. The dialog
     * can't be cancelled, so it keeps showing on later visits until the learner presses OK.
     */
    public void showLearnGuide() {
        // Returns early for anyone who has already pressed OK.
        if (AppPrefs.getBoolean("DIALOG_LEARN_GUIDE")) {
            return;
        }

        // Transparent window background so only the dialog_guide layout is visible.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_guide);
        // After OK the end drawer opens 10 ms later, showing the list the guide talks about.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Spotlights the list button once. The GUIDE_TEST flag is written before the tooltip shows, so
     * closing it early still counts as seen.
     */
    public void showMenuGuide() {
        if (AppPrefs.getBoolean("GUIDE_TEST")) {
            return;
        }
        AppPrefs.putBoolean("GUIDE_TEST", true);

        // Tooltip centred on the list button with a radius of 64. Its callbacks do nothing.
        GuideTooltip menuTooltip =
                new GuideTooltip.GuideTooltipBuilder(this)
                        .setPoint(findViewById(R.id.btn_list))
                        .setRadius(64)
                        .setTitle(getResources().getString(R.string.guide_menu_title))
                        .setDescription(getResources().getString(R.string.guide_menu_content))
                        .setListener(new GuideTooltipListener<GuideTooltip>() {

                            @Override
                            public void onEnded(GuideTooltip view) {
                            }

                            @Override
                            public void onStarted(GuideTooltip view) {
                            }
                        }).build();

        // Fades in over 1000 ms with a decelerating curve. A touch outside closes it.
        SpotlightView.with(this)
                .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(menuTooltip)
                .setClosedOnTouchedOutside(true)
                .setOnStartedListener(new SpotlightStartListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnEndedListener(new SpotlightEndListener() {
                    @Override
                    public void onEnded() {
                    }
                }).start();
    }

    /**
     * Central handler for every page change. It keeps the counter, list highlight, bookmark,
     * arrows, saved position and audio in step with the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Saves progress on every selection, so leaving by any route keeps the last viewed
        // question.
        @Override
        public void onPageSelected(int position) {

            // Only a change the handlers did not prepare, such as a swipe, triggers the menu
            // guide. Arrow and list jumps set currentPage first.
            if (currentPage != position) {
                showMenuGuide();
            }

            currentPage = position;
            adapter.updateSelectedPosition(position);
            bottomTitle.setText((currentPage + 1) + " / " + quests.size());
            adapter.setSelectedPosition(position);
            // Stored as the resume point that onCreate jumps back to on the next visit.
            practice.setCurrent_question(currentPage);
            practiceRepository.updatePracticeProgress(practice);

            if (practiceRepository.isQuestionMarked(quests.get(currentPage).getQuestion())) {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
            } else {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
            }
            if (currentPage == 0) {
                previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                previousIcon.setColorFilter(Color.parseColor("#ffffff"));
            }

            if (currentPage == quests.size() - 1) {
                nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                nextIcon.setColorFilter(Color.parseColor("#ffffff"));
            }

            // A finished practice plays the answer feedback, and an unfinished one reads the
            // question.
            if (dividerLine.getVisibility() != View.VISIBLE) {
                if (practice.isIs_finish()) {
                    playPracticeFeedback(quests.get(currentPage));
                } else {
                    playPracticeQuestion(quests.get(currentPage));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Stores one answer and recounts progress over the whole list, so the totals always come from
     * every question rather than being added up step by step. When the last gap is filled on an
     * unfinished practice, it marks it finished and offers the result.
     */
    public void updateAnswer(final PracticeQuest question, final int position) {

        // Only the changed row of the drawer list is redrawn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        });

        // The object for position is replaced before counting, so the recount includes this
        // answer.
        quests.set(position, question);
        practiceRepository.updatePracticeAnswer(question, level);

        int totalCheck = 0;
        int totalCorrect = 0;
        // Counts answered questions and correct ones, a correct one being an exact string match
        // with getAnswer_correct. For example 10 questions, 7 answered and 5 of those correct give
        // total_check 7 and total_success 5.
        for (int i = 0; i < quests.size(); i++) {
            PracticeQuest q = quests.get(i);
            if (q.getAnswer_user() != null && !q.getAnswer_user().equals("")) {
                totalCheck += 1;
            }

            if (q.getAnswer_user() != null && !q.getAnswer_user().equals("")) {
                if (q.getAnswer_user().equals(q.getQuestion().getAnswer_correct())) {
                    totalCorrect += 1;
                }
            }
        }

        practice.setTotal_check(totalCheck);
        practice.setTotal_success(totalCorrect);
        practiceRepository.updatePracticeProgress(practice);

        // A finished practice only updates its counts here; the state and dialogs below apply
        // while answering.
        if (!practice.isIs_finish()) {
            // The finished flag is saved as soon as the last gap is filled, even if the result
            // dialog is cancelled.
            if (totalCheck == quests.size()) {
                practice.setIs_finish(true);
                practiceRepository.updatePracticeProgress(practice);
                rightTitle.setText(getString(R.string.practice_result));
                new DialogBuilder(PracticeHardActivity.this)
                        .setTitle(getString(R.string.practice_result))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setMessage(getString(R.string.practice_text_finish))
                        .setPositiveText("View Result")
                        .setOnPositiveClick(new DialogClickListener() {
                            @Override
                            public void onClick() {
                                AdmobNativeAdManager.getInstance().showInterstitial(PracticeHardActivity.this, new AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        showResultScreen();
                                    }
                                });
                            }
                        }).show();
            } else {
                // Answering the last question while gaps remain offers a jump to the first gap.
                // Answering any other question just keeps the end state.
                if (position == quests.size() - 1) {
                    rightTitle.setText(getString(R.string.practice_end));
                    if (totalCheck < quests.size()) {
                        // Unlike the stop dialog, this jump shows no interstitial.
                        new DialogBuilder(PracticeHardActivity.this)
                                .setTitle(getString(R.string.practice_result))
                                .setMessage(getString(R.string.practice_not_finish))
                                .setPositiveText("Go to unfinished question")
                                .setOnPositiveClick(new DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        for (int i = 0; i < quests.size(); i++) {
                                            PracticeQuest practiceQuest = quests.get(i);
                                            if (practiceQuest.getAnswer_user() == null || practiceQuest.getAnswer_user().equals("")) {
                                                int firstUnanswered = i;
                                                viewPager.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        currentPage = firstUnanswered;
                                                        bottomTitle.setText((currentPage + 1) + " / " + quests.size());
                                                        viewPager.setCurrentItem(currentPage, false);
                                                        if (drawerLayout != null) {
                                                            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                                                drawerLayout.openDrawer(GravityCompat.END);
                                                            } else {
                                                                drawerLayout.closeDrawer(GravityCompat.END);
                                                            }
                                                        }
                                                        questionList.smoothScrollToPosition(firstUnanswered);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }).show();
                    }
                } else {
                    rightTitle.setText(getString(R.string.practice_end));
                }
            }
        }
    }

    /**
     * Marks the practice finished and saves the final counts, rebuilds the pager in finished form
     * at the same question, then opens the result screen. Its reply returns through
     * resultLauncher.
     */
    private void showResultScreen() {
        practice.setIs_finish(true);
        // Stored so a later review or resume comes back to the question shown when the result was
        // opened.
        practice.setCurrent_question(currentPage);
        int totalCorrect = 0;
        int totalCheck = 0;
        // Correct and answered counts are taken again here from quests, as in updateAnswer.
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).getAnswer_user().equals(quests.get(i).getQuestion().getAnswer_correct())) {
                totalCorrect += 1;
            }

            if (quests.get(i).getAnswer_user() != null && !quests.get(i).getAnswer_user().equals("")) {
                totalCheck += 1;
            }
        }
        practice.setTotal_success(totalCorrect);
        practice.setTotal_check(totalCheck);
        practiceRepository.updatePracticeProgress(practice);

        rightTitle.setText(getString(R.string.do_again));

        // A new adapter is needed for the finished flag to reach the pages. The listener is
        // removed and added again, as in restartPractice, so the pager holds just one copy.
        QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, quests, practice.isIs_finish());
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(questionPagerAdapter);
        // setAdapter returns to page 0, so the current question is restored without animation.
        viewPager.setCurrentItem(currentPage, false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.refreshItems(true);
                }
            }
        });
        // Playback is paused so audio does not run behind the result screen.
        pausePlayer();

        // The result screen gets the updated practice, with its counts, and the level.
        Intent intent = new Intent(PracticeHardActivity.this, ResultPracticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("practice", practice);
        bundle.putString("level", level);
        intent.putExtras(bundle);

        resultLauncher.launch(intent);
    }

    /**
     * Open drawers close first, start side before end. Otherwise an unfinished practice asks
     * before leaving, and a finished one goes back at once.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout navigationDrawerView = findViewById(R.id.drawer_layout);
        if (navigationDrawerView.isDrawerOpen(GravityCompat.START)) {
            navigationDrawerView.closeDrawer(GravityCompat.START);
        } else if (navigationDrawerView.isDrawerOpen(GravityCompat.END)) {
            navigationDrawerView.closeDrawer(GravityCompat.END);
        } else if (!practice.isIs_finish()) {
            // Confirming saves the current question as the resume point and closes the screen
            // without returning a result.
            new DialogBuilder(PracticeHardActivity.this)
                    .setTitle(getResources().getString(R.string.practice_do_pause_test))
                    .setMessage(getResources().getString(R.string.practice_do_pause_test_title))
                    .setOnConfirmClick(new DialogClickListener() {
                        @Override
                        public void onClick() {
                            practice.setCurrent_question(currentPage);
                            practiceRepository.updatePracticeProgress(practice);
                            finish();
                        }
                    }).show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any exception from closing the database is swallowed so that the player is still released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            practiceRepository.close();
        } catch (Exception e) {
        }
        releasePlayer();
    }

    /**
     * Audio stops whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Playback resumes through the base class when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }
}
