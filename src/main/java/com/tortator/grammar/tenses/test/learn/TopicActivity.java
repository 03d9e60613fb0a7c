/*
 * Shows the topics from the "topics" intent extra as swipeable pages under a SmartTabLayout strip.
 * Each topic is marked learned in EnglishDatabase when its page is shown, the first one during
 * onCreate. The selected tab's text is white and the others black, and tab ripples give way to the
 * bg_tab drawable. The title is the first topic's category name, and the tab strip is hidden when
 * there is only one topic. Two buttons open the test list and the practice list, and a banner ad
 * is loaded last.
 */
package com.tortator.grammar.tenses.test.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.AudioBaseActivity;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Topic;
import com.tortator.grammar.tenses.test.practice.ListPracticeHardActivity;
import com.tortator.grammar.tenses.test.test.ListTestActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.rey.material.widget.RelativeLayout;

import adapter.TopicPagerAdapter;

import grammar.database.EnglishDatabase;

import listener.ClickCallback;

import java.util.ArrayList;

public class TopicActivity extends AudioBaseActivity {
    private ViewPager viewPager;
    private ArrayList<Topic> topics;
    private EnglishDatabase lessonRepository;
    private FrameLayout viewTab;
    private RelativeLayout testButton, practiceButton;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        lessonRepository = new EnglishDatabase(this);
        // The extra must be a non-empty list, since the title and the first learned mark both read
        // topics.get(0).
        topics = getIntent().getParcelableArrayListExtra("topics");

        CustomTextView titleTextView = findViewById(R.id.timeCounter);
        titleTextView.setText(topics.get(0).getNameCategory());

        viewPager = findViewById(R.id.viewpager);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, page fragments are told through setUserVisibleHint
        // when they become visible.
        viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, topics));

        // Get the SmartTabLayout referred to by the activity
        final SmartTabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setViewPager(viewPager);
        for (int i = 0; i < topics.size(); i++) {
            // Tab views are the children of the layout's first child, in page order, so index i
            // matches page i.
            View view = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            if (view != null) {
                // Only ripple backgrounds are handled: the ripple colour is made transparent, then
                // the whole background is replaced by bg_tab.
                if (view.getBackground() instanceof RippleDrawable) {
                    // get a reference to the ripple drawable
                    RippleDrawable rippleDrawable = (RippleDrawable) view.getBackground();
                    if (rippleDrawable != null) {
                        rippleDrawable.setColor(ColorStateList.valueOf(getColor(R.color.transparent)));
                        view.setBackground(getDrawable(R.drawable.bg_tab));
                    }
                }
            }
            // Page 0 is the one shown first, so its tab starts white.
            if (i == 0) {
                ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
            } else {
                ((TextView) view).setTextColor(Color.parseColor("#000000"));
            }
        }

        viewTab = findViewById(R.id.viewTab);
        // A single topic needs no tab strip, so its container is removed from layout.
        if (topics.size() == 1)
            viewTab.setVisibility(View.GONE);
        else
            viewTab.setVisibility(View.VISIBLE);

        // onPageSelected does not fire for the initial page, so page 0 is marked here.
        lessonRepository.markTopicLearned(topics.get(0));

        styleRoundButton((com.rey.material.widget.FrameLayout) findViewById(R.id.btn_back));

        findViewById(R.id.btn_back).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset to black, then the selected one turns white; swiping to
                // position 2 leaves only tab 2 white.
                for (int i = 0; i < topics.size(); i++) {
                    TextView tabTitle = (TextView) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                    tabTitle.setTextColor(Color.parseColor("#000000"));
                    if (i == position) {
                        tabTitle.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                // Runs on each selection, so revisiting a page marks its topic again.
                lessonRepository.markTopicLearned(topics.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        testButton = findViewById(R.id.test_now);
        practiceButton = findViewById(R.id.practice_now);
        // Neither button passes the topics; the lists open without them.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicActivity.this, ListTestActivity.class);
                startActivity(intent);
            }
        });

        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicActivity.this, ListPracticeHardActivity.class);
                startActivity(intent);
            }
        });
        // Called after all views and listeners are set up.
        AdmobNativeAdManager.getInstance().loadBanner(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
