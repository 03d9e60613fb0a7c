/*
 * Runs the main screen: a navigation drawer of menu actions and a list of grammar topics grouped
 * by category, with native ads mixed in. onCreate reschedules the daily reminder if it is on,
 * opens the EnglishDatabase, registers the result launcher, binds views, loads ads and wires
 * listeners, in that order because later steps use what earlier ones set. The topic list is
 * rebuilt from the database in every onResume, so returning from another screen shows fresh data.
 * Most navigation goes through AdmobNativeAdManager.showAd and starts the next screen only in its
 * close callback.
 */
package com.tortator.grammar.tenses.test.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.admob.nativeads.AdmobRecycleView;
import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.favorites.TorroMexActivity;
import com.tortator.grammar.tenses.test.learn.TopicActivity;
import com.tortator.grammar.tenses.test.model.Topic;
import com.tortator.grammar.tenses.test.practice.ListPracticeHardActivity;
import com.tortator.grammar.tenses.test.test.ListTestActivity;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.RelativeLayout;

import listener.ClickCallback;
import dialog.DialogLibrary.DialogBuilder;
import dialog.DialogLibrary.DialogClickListener;
import grammar.database.EnglishDatabase;
import rate.RateDialogHelper;
import reminder.ReminderScheduler;
import util.AppPrefs;
import base.AudioBaseActivity;

import java.util.ArrayList;

public class HomeActivity extends AudioBaseActivity {
    /**
     * Opened in initResultLauncher and closed in onDestroy. onResume and the listeners query it in
     * between.
     */
    private EnglishDatabase lessonRepository;
    private DrawerLayout drawerLayout;
    /**
     * Recreated on every onResume. The reset action updates the current instance through setGroups
     * instead of replacing it.
     */
    private TestQuestAdapter topicAdapter;
    private LinearLayout favoritesLayout,soundLayout, settingLayout, feedbackLayout, moreAppLayout, shareLayout, rateLayout;
     private FrameLayout homeButton, removeAdsButton;
    private CustomTextView titleBar;
    private AdmobRecycleView recycleView;
    private RelativeLayout testNowLayout, practiceNowLayout,resetLayout;
    /**
     * Registered in onCreate, before the activity starts, as AndroidX requires for
     * registerForActivityResult.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.actity_main);

        // Only an enabled reminder is scheduled here. Nothing is cancelled when it is off.
        if (AppPrefs.isReminderEnabled()) {
            ReminderScheduler.schedule(this);
        }

        // initResultLauncher must come first: it creates lessonRepository, which onResume uses
        // right after onCreate, and it registers the launcher while registration is still allowed.
        // bindViews must run before setupAds and setupListeners, which use the bound fields.
        initResultLauncher();
        bindViews();
        setupAds();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while closing is ignored, so onDestroy finishes without throwing.
        try {
            lessonRepository.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remove-ads button is looked up and restyled again on each resume. Premium users have
        // it hidden but still taking space (INVISIBLE, not GONE); others get a click listener that
        // opens the premium dialog. Any exception in this block is swallowed so the topic list
        // below still loads.
        try {
            FrameLayout button = findViewById(R.id.btn_remove_ads);
            if (button != null) {
                styleRoundButton(button);
                if (AppPrefs.isPremium()) {
                    button.setVisibility(View.INVISIBLE);
                } else {
                    button.setOnClickListener(new ClickCallback() {
                        @Override
                        public void onSafeClick(View v) {
                            showPremiumDialog();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        // Topics are grouped by runs of equal category name, in the order the database returns
        // them, so a category that reappears later starts a new group. Example: categories A, A,
        // B, A give [[A, A], [B], [A]]. An empty result gives no groups.
        ArrayList<Topic> topics = lessonRepository.getTopics();
        ArrayList<ArrayList<Topic>> groups = new ArrayList<>();
        ArrayList<Topic> group = new ArrayList<>();

        for (int i = 0; i < topics.size(); i++) {
            // A group is added when the next category starts; the last group after the loop.
            if (group.size() == 0) {
                group.add(topics.get(i));
            } else if (topics.get(i).getNameCategory().equals(group.get(group.size() - 1).getNameCategory())) {
                group.add(topics.get(i));
            } else {
                groups.add(group);
                group = new ArrayList<>();
                group.add(topics.get(i));
            }
        }
        if (group.size() > 0) groups.add(group);

        // A new adapter and layout manager are attached on each resume.
        topicAdapter = new TestQuestAdapter(this, groups);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The topic adapter is wrapped with native ads interleaved by the ad library.
        recycleView.setAdapterWithAds(topicAdapter, "medium", 5, 2, 12, 12);
        topicAdapter.setOnTopicClickListener(new TestQuestAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(int groupPosition) {
                AdmobNativeAdManager.getInstance().showAd(HomeActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(HomeActivity.this, TopicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("topics", groups.get(groupPosition));
                        intent.putExtras(bundle);
                        resultLauncher.launch(intent);
                    }
                });

            }
        });
    }

    private void setupListeners() {
        // Test and practice open without an ad, through resultLauncher.
        testNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ListTestActivity.class);
                resultLauncher.launch(intent);
            }
        });
        practiceNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ListPracticeHardActivity.class);
                resultLauncher.launch(intent);
            }
        });
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each drawer item first closes whichever side is open, checking START before END,
                // so only one side is closed per tap.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // The favorites screen opens only when at least one question is marked. Otherwise
                // an info dialog appears, and its OK button shows an ad with no follow-up action.
                if (lessonRepository.countQuestionMakers() > 0) {
                    AdmobNativeAdManager.getInstance().showAd(HomeActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(HomeActivity.this, TorroMexActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    new DialogBuilder(HomeActivity.this)
                            .setTitle(getString(R.string.question_marked))
                            .setMessage(getString(R.string.no_question_marked))
                            .setPositiveText(getResources().getString(R.string.text_ok))
                            .setOnPositiveClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    AdmobNativeAdManager.getInstance().showAd(HomeActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                        @Override
                                        public void onAdClosed() {
                                        }
                                    });
                                }
                            })
                            .show();
                }
            }
        });
        // Reset asks for confirmation first. Cancel does nothing.
        resetLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               new DialogBuilder(HomeActivity.this)
                                       .setTitle("Reset All The Lessons")
                                       .setMessage("Do you want to reset all the lessons?")
                                       .setPositiveText("OK")
                                       .setNegativeText("Cancel")
                                       .setOnPositiveClick(new DialogClickListener() {
                                           @Override
                                           public void onClick() {
                                               // The reset and regrouping run only after the ad
                                               // closes. The grouping repeats the onResume logic.
                                               AdmobNativeAdManager.getInstance().showAdBeforeReset(HomeActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                                   @Override
                                                   public void onAdClosed() {
                                                       // resetTopicsLearned runs before getTopics, so the
                                                       // rebuilt groups reflect the reset.
                                                       lessonRepository.resetTopicsLearned();
                                                       ArrayList<Topic> topics = lessonRepository.getTopics();
                                                       ArrayList<ArrayList<Topic>> groups = new ArrayList<>();
                                                       ArrayList<Topic> group = new ArrayList<>();
                                                       for (int i = 0; i < topics.size(); i++) {
                                                           if (group.size() == 0) {
                                                               group.add(topics.get(i));
                                                           } else if (topics.get(i).getNameCategory().equals(group.get(group.size() - 1).getNameCategory())) {
                                                               group.add(topics.get(i));
                                                           } else {
                                                               groups.add(group);
                                                               group = new ArrayList<>();
                                                               group.add(topics.get(i));
                                                           }
                                                       }
                                                       if (group.size() > 0) groups.add(group);
                                                       // The existing adapter receives the new groups
                                                       // instead of being replaced, so the ad wrapper
                                                       // attached in onResume stays in place. refreshAll
                                                       // then redraws the wrapped list.
                                                       topicAdapter.setGroups(groups);
                                                       recycleView.refreshAll();
                                                   }
                                               });
                                           }
                                       }).show();
                           }
                       });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPremiumDialog();
            }
        });
        homeButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // Opening is posted with a 10 ms delay instead of called at once. A missing drawer
                // layout makes the tap do nothing.
                if (drawerLayout != null) {
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    }, 10);
                }
            }
        });
        settingLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        feedbackLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // The first attempt targets a single mail app package as text/html. If no activity
                // handles it, startActivity throws, and the catch sends the same mail fields as
                // text/plain through a chooser.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_feedback)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Help CDL Written Test");
                    intent.putExtra(Intent.EXTRA_TEXT, "Please help me with your application..");
                    intent.setType("text/html");
                    intent.setPackage("com.google.android.gm");
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_feedback)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Help CDL Written Test");
                    intent.putExtra(Intent.EXTRA_TEXT, "Please help me with your application..");
                    startActivity(Intent.createChooser(intent, "Help CDL Written Test"));
                }
            }
        });
        moreAppLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + getString(R.string.store))));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.store))));
                }
            }
        });
        shareLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // The shared link is built from this app's own package name. A failure to start
                // the chooser is ignored.
                String appId = HomeActivity.this.getPackageName();
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "CDL Written Test");
                    share.putExtra(Intent.EXTRA_TEXT, "\nCDL Written Test\n\nhttps://play.google.com/store/apps/details?id=" + appId);
                    HomeActivity.this.startActivity(Intent.createChooser(share, "Share CDL Written Test"));
                } catch (Exception e) {
                }
            }
        });
        rateLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                String appId = HomeActivity.this.getPackageName();
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                try {
                    // Uses the same fallback as the more-apps entry, with the app's own package
                    // name for the details page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                }
            }
        });
        // This view is bound here rather than in bindViews, so the field is set only once
        // setupListeners runs.
        soundLayout = findViewById(R.id.lnSelectSound);
        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                Intent intent = new Intent(HomeActivity.this, SelectSoundActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Must run after setContentView. Each field stays null if its id is missing from actity_main.
     */
    private void bindViews() {
        settingLayout = findViewById(R.id.lnSetting);
        feedbackLayout = findViewById(R.id.lnFeedbackApp);
        moreAppLayout = findViewById(R.id.lnMoreApp);
        shareLayout = findViewById(R.id.lnShareApp);
        rateLayout = findViewById(R.id.lnRateApp);
        homeButton = findViewById(R.id.btn_home);
        titleBar = findViewById(R.id.titleBar);
        removeAdsButton = findViewById(R.id.btn_remove_ads);
        drawerLayout = findViewById(R.id.drawer_layout);
        recycleView = findViewById(R.id.recycle_view);
        resetLayout = findViewById(R.id.imgReset);
        testNowLayout = findViewById(R.id.test_now);
        favoritesLayout = findViewById(R.id.lnFavorites);
        practiceNowLayout = findViewById(R.id.practice_now);
    }

    private void initResultLauncher() {
        lessonRepository = new EnglishDatabase(this);
        // Only RESULT_OK reaches onResultReceived. The list refresh does not depend on this
        // callback, because returning here triggers onResume, which rebuilds the groups.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    onResultReceived();
                }
            }
        });
    }

    private void setupAds() {
        // Ads load only when isAdsLoaded reports that none are loaded yet. Premium status hides
        // the remove-ads button here as well as in onResume.
        if (!isAdsLoaded()) {
            loadAds();
        }
        if (AppPrefs.isPremium()) {
            removeAdsButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onResultReceived() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. With both drawers closed, it shows the rate dialog and
        // never calls super, so this activity does not finish from Back itself.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
           RateDialogHelper.show(this,1);
        }
    }
}
