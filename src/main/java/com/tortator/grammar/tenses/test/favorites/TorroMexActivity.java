/*
 * Shows the user's marked questions in a swipeable pager, with a side drawer listing them,
 * previous and next arrows, a bookmark icon and optional audio playback of the shown question.
 * onCreate loads the marked questions once into quests, which the pager adapter, the list adapter
 * and every handler index by currentIndex. Arrow and list clicks only move the pager, and
 * pageChangeListener then refreshes the counter, arrow tints, bookmark icon, saved position and
 * audio. The shown question's id is stored under MARK_ID so the next launch reopens it. Audio
 * state is read from lineView: hidden means audio is playing.
 */
package com.tortator.grammar.tenses.test.favorites;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.torromex.ui.QuestPagerAdapter;
import base.AudioBaseActivity;
import com.ads.control.customview.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.rey.material.widget.FrameLayout;

import dialog.DialogLibrary;
import grammar.database.EnglishDatabase;
import listener.ClickCallback;

import java.util.ArrayList;

import util.AppPrefs;
import util.ThemeUtil;

public class TorroMexActivity extends AudioBaseActivity {
    private EnglishDatabase repository;
    /**
     * The same list is handed to both adapters, so its indexes match pager pages and drawer rows.
     */
    private ArrayList<TorroMex> quests;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private QuestionResultAdapter listAdapter;
    private ViewPager viewPager;
    /**
     * Index of the shown question in quests. The arrows change it before moving the pager, and
     * onPageSelected sets it from the pager's position.
     */
    private int currentIndex;
    private ImageView bookmarkIcon, nextIcon, previousIcon;
    private CustomTextView bottomTitle;
    private RelativeLayout navViewRight;
    /**
     * Central refresh point after any page change, whether it comes from a swipe, an arrow, a list
     * click or the restore jump in onCreate.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            listAdapter.setSelectedPosition(currentIndex);
            // Keeps the stored id in step so onCreate can reopen this question on the next launch.
            AppPrefs.putInt("MARK_ID", quests.get(currentIndex).getId());
            // Java adds currentIndex + 1 as ints before joining strings, so page 0 of 5 questions
            // shows "1 / 5".
            bottomTitle.setText(currentIndex + 1 + " / " + quests.size());
            // The arrow that cannot move further is tinted grey. With a single question, both
            // arrows are grey.
            if (currentIndex == 0) {
                previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                previousIcon.setColorFilter(Color.parseColor("#ffffff"));
            }

            if (currentIndex == quests.size() - 1) {
                nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
            } else {
                nextIcon.setColorFilter(Color.parseColor("#ffffff"));
            }

            if (repository.isQuestionMarked(quests.get(currentIndex).getQuestion())) {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
            } else {
                bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
            }

            // Audio is on only for premium users with audio enabled, and lineView is hidden
            // exactly then. Its visibility is read back just below to choose between playing and
            // releasing.
            if (AppPrefs.isPremium()) {
                if (AppPrefs.isAudioOn()) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            if (lineView.getVisibility() != View.VISIBLE) {
                playMarkedQuestion(quests.get(currentIndex));
            } else {
                releasePlayer();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private FrameLayout audioButton;
    private LottieAnimationView soundAnimation;
    private View lineView;

    @Override
    protected void onAudioReady() {
        // The null check covers a callback that arrives before setupViews has assigned
        // soundAnimation.
        super.onAudioReady();
        if (soundAnimation != null) soundAnimation.playAnimation();
    }

    @Override
    protected void onAudioEnded() {
        super.onAudioEnded();
        if (soundAnimation != null) {
            soundAnimation.pauseAnimation();
            // Rewinds to the first frame so the icon looks idle rather than frozen mid-animation.
            soundAnimation.setFrame(0);
        }
    }

    /**
     * Returns false before setupViews runs, because lineView is still null then.
     */
    public boolean isAudioActive() {
        return lineView != null && lineView.getVisibility() != View.VISIBLE;
    }

    /**
     * Reads bottomTitle, quests and currentIndex, so it must run after onCreate has found those
     * views and loaded the questions.
     */
    public void setupViews() {
        bottomTitle.setText(currentIndex + 1 +" / " + quests.size());

        CustomTextView titleView = findViewById(R.id.timeCounter);
        titleView.setText(ThemeUtil.formatText(getResources().getString(R.string.question_marked)));

        FrameLayout backButton = findViewById(R.id.btn_back);
        styleRoundButton(backButton);
        backButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                TorroMexActivity.this.onBackPressed();
            }
        });

        FrameLayout listButton = findViewById(R.id.btn_list);
        styleRoundButton(listButton);
        listButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // The list drawer sits on the END side. The button opens it when closed and closes
                // it when open.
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
        lineView = findViewById(R.id.viewLine);
        // Sets the starting audio state with the same rule onPageSelected uses, so that rule and
        // isAudioActive agree from the start.
        if (AppPrefs.isPremium()) {
            if (AppPrefs.isAudioOn()) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users get an explanation dialog whose OK button leads on to the
                // premium dialog.
                if (!AppPrefs.isPremium()) {
                    new DialogLibrary.DialogBuilder(TorroMexActivity.this)
                            .setTitle("Learning by audio")
                            .setMessage("Learn via voice assistant for better memorization, protect your eyes when you have to look at the screen for a long time. You need to upgrade to use this feature!")
                            .setPositiveText(getString(R.string.text_ok))
                            .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    showPremiumDialog();
                                }
                            })
                            .show();
                } else {
                    if (AppPrefs.isPremium()) {
                        // Flips the saved setting, then mirrors it in lineView and starts or stops
                        // playback of the shown question.
                        AppPrefs.setAudioOn(!AppPrefs.isAudioOn());
                        if (AppPrefs.isAudioOn()) {
                            lineView.setVisibility(View.GONE);
                        } else {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (AppPrefs.isAudioOn()) {
                            playMarkedQuestion(quests.get(currentIndex));
                        } else {
                            releasePlayer();
                        }
                    } else {
                        AppPrefs.setSoundEnableFree(!AppPrefs.isSoundEnableFree());
                        if (AppPrefs.isSoundEnableFree()) {
                            lineView.setVisibility(View.GONE);
                        } else {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (AppPrefs.isSoundEnableFree()) {
                            playMarkedQuestion(quests.get(currentIndex));
                        } else {
                            releasePlayer();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the guide once per install. The dialog cannot be cancelled or closed by an outside
     * touch, so the OK button is the only way out, and only that button writes the
     * DIALOG_MARK_GUIDE flag.
     */
    public void showGuideDialog() {
        if (!AppPrefs.getBoolean("DIALOG_MARK_GUIDE")) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_guide);

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    dialog.dismiss();
                    AppPrefs.putBoolean("DIALOG_MARK_GUIDE", true);
                    if (drawerLayout != null) {
                        // After the guide closes, the question drawer is opened a moment later.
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

    /**
     * Can be called from any thread. The row refresh goes through runOnUiThread, which runs it at
     * once on the UI thread and posts it otherwise. The list entry and the database row are
     * updated on the calling thread.
     */
    public void updateQuest(TorroMex quest, int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    listAdapter.notifyItemChanged(index);
                }
            }
        });
        quests.set(index, quest);
        repository.updateMarkedAnswer(quest);
    }

    /**
     * Back closes an open drawer first, checking START before END. It leaves the screen only when
     * neither drawer is open.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.dmv_quest_mark_screen);

        bottomTitle = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.ic_bookmark);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.shadow_light));

        repository = new EnglishDatabase(this);
        quests = repository.getMarkedQuestions();

        setupViews();
        // The listener is attached before the adapter and the restore jump, so the posted jump
        // below reaches onPageSelected.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older paging behavior, where fragments learn
        // visibility through setUserVisibleHint.
        QuestPagerAdapter adapter = new QuestPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        adapter.setQuests(quests);
        viewPager.setAdapter(adapter);
        // Restores the last viewed question by id. For example, a stored id matching the third
        // question gives currentIndex 2. If no question matches, currentIndex stays 0.
        if (AppPrefs.getInt("MARK_ID", 0) > 0) {
            for (int i = 0; i < quests.size(); i++) {
                if (AppPrefs.getInt("MARK_ID", 0) == quests.get(i).getId()) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // A non-zero index is reached by a posted jump, whose page change runs onPageSelected and
        // its audio logic. The pager reports no selection for its first page, so for index 0 audio
        // is started here directly.
        if (currentIndex > 0) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }, 0);
        } else if (currentIndex == 0) {
            if (lineView.getVisibility() != View.VISIBLE) {
                playMarkedQuestion(quests.get(currentIndex));
            }
        }

        // Sets the initial tints and bookmark icon here, since onPageSelected does not run when
        // the pager stays on page 0.
        if (currentIndex == 0) {
            previousIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            previousIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (currentIndex == quests.size() - 1) {
            nextIcon.setColorFilter(Color.parseColor("#BEBEBE"));
        } else {
            nextIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (repository.isQuestionMarked(quests.get(currentIndex).getQuestion())) {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
        } else {
            bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list adapter must exist before the posted restore jump runs, because onPageSelected
        // calls listAdapter. Creating it later in onCreate is still in time, since posted
        // runnables run only after onCreate returns.
        listAdapter = new QuestionResultAdapter(quests, this);
        listAdapter.setListener(new ItemClickHandler(this));
        recyclerView.setAdapter(listAdapter);

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last question. The index moves first, and the animated jump then
                // makes onPageSelected set the same value.
                if (currentIndex < quests.size() - 1) {
                    currentIndex++;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentIndex, true);
                        }
                    }, 10);
                }
            }
        });

        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first question and mirrors the next-arrow logic.
                if (currentIndex > 0) {
                    currentIndex--;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentIndex, true);
                        }
                    }, 10);
                }
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repository.isQuestionMarked(quests.get(currentIndex).getQuestion())) {
                    repository.setQuestionMarked(quests.get(currentIndex).getQuestion(), true);
                } else {
                    repository.setQuestionMarked(quests.get(currentIndex).getQuestion(), false);
                }
                // The icon is redrawn from what the database reports after the write above.
                if (repository.isQuestionMarked(quests.get(currentIndex).getQuestion())) {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_select));
                } else {
                    bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark));
                }
            }
        });

        bottomTitle.setText(currentIndex + 1 +" / " + quests.size());
        navViewRight = findViewById(R.id.nav_view_right);
        navViewRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Makes the drawer two thirds of the screen width; on a 1080 px wide screen that
                // is 720 px.
                navViewRight.getLayoutParams().width = 2 * getScreenWidth() / 3;
                navViewRight.requestLayout();
            }
        }, 10);
        showGuideDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while closing the database is swallowed so that releasePlayer below still
        // runs.
        try {
            repository.close();
        } catch (Exception ignored) {

        }
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback while the screen is hidden. onResume resumes it.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Returns the pixel width that the default display reports for this window, using
     * Display.getSize.
     */
    @Override
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Package-private so that ItemClickHandler and AdClosedCallback can post to the pager and move
     * it.
     */
    ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Lets AdClosedCallback set the index before jumping. If the target is already the shown page,
     * the pager fires no page change to set it.
     */
    void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
