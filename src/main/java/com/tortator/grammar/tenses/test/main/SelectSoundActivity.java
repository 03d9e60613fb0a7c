/*
 * Lets the user try three narration voices and choose one of them as the stored voice. Each play
 * button marks its row as the selected one and shows only that row's Lottie animation. It then
 * starts a sample question from the server, and the base class's audio callbacks start and rewind
 * the selected animation. Tapping a row instead saves that voice through AppPrefs and moves the
 * tick, so playing a sample never changes the saved voice. The player is paused, resumed and
 * released along with the activity's lifecycle.
 */
package com.tortator.grammar.tenses.test.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import base.AudioBaseActivity;
import com.ads.control.customview.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.tortator.grammar.tenses.test.R;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import listener.ClickCallback;
import util.AppPrefs;

public class SelectSoundActivity extends AudioBaseActivity {
    private RelativeLayout layout1, layout2, layout3;
    private LottieAnimationView animation1, animation2, animation3;
    private CustomTextView playButton1, playButton2, playButton3;
    private AppCompatImageView tick1, tick2, tick3;
    /**
     * At most one of these flags is true after any play click, and the audio callbacks use them to
     * decide which animation to drive.
     */
    private boolean selected1 = false;
    private boolean selected2 = false;
    private boolean selected3 = false;

    @Override
    protected void onAudioReady() {
        // The base class calls this when playback can begin, and only the row last played starts
        // animating; a sample from row 2, for example, animates only animation2.
        super.onAudioReady();
        if (selected1 && animation1 != null) animation1.playAnimation();
        if (selected2 && animation2 != null) animation2.playAnimation();
        if (selected3 && animation3 != null) animation3.playAnimation();
    }

    @Override
    protected void onAudioEnded() {
        // Pausing alone would leave the animation on whatever frame it reached, so setFrame(0)
        // rewinds it and the next sample starts from the beginning.
        super.onAudioEnded();
        if (selected1 && animation1 != null) {
            animation1.pauseAnimation();
            animation1.setFrame(0);
        }
        if (selected2 && animation2 != null) {
            animation2.pauseAnimation();
            animation2.setFrame(0);
        }
        if (selected3 && animation3 != null) {
            animation3.pauseAnimation();
            animation3.setFrame(0);
        }
    }

    public void setupViews() {
        styleRoundButton((FrameLayout) findViewById(R.id.btn_back));
        findViewById(R.id.btn_back).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        // The stored voice name picks the tick: the first two names match rows 1 and 2, and any
        // other value shows the third tick.
        if (AppPrefs.getVoiceName().equals("en-US-Wavenet-D")) {
            tick1.setVisibility(View.VISIBLE);
            tick2.setVisibility(View.GONE);
            tick3.setVisibility(View.GONE);
        } else if (AppPrefs.getVoiceName().equals("en-US-Wavenet-F")) {
            tick1.setVisibility(View.GONE);
            tick2.setVisibility(View.VISIBLE);
            tick3.setVisibility(View.GONE);
        } else {
            tick1.setVisibility(View.GONE);
            tick2.setVisibility(View.GONE);
            tick3.setVisibility(View.VISIBLE);
        }
        playButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each play listener resets all three flags, so the ready and ended callbacks act
                // on this row alone.
                selected1 = true;
                selected2 = false;
                selected3 = false;
                
                animation1.setVisibility(View.VISIBLE);
                animation2.setVisibility(View.GONE);
                animation3.setVisibility(View.GONE);
                
                // The sample URL is the server base returned by JNIUtil plus a voice folder and a
                // file name, and each voice plays its own copy of question 1.
                String url = JNIUtil.getServerAudioVip(SelectSoundActivity.this)
                        + "en-US-Wavenet-D/en-US-Wavenet-D_question_1.mp3";
                playQuestionSequence(url, 1);
            }
        });

        playButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected1 = false;
                selected2 = true;
                selected3 = false;
                
                animation1.setVisibility(View.GONE);
                animation2.setVisibility(View.VISIBLE);
                animation3.setVisibility(View.GONE);
                
                String url = JNIUtil.getServerAudioVip(SelectSoundActivity.this)
                        + "en-US-Wavenet-F/en-US-Wavenet-F_question_1.mp3";
                playQuestionSequence(url, 1);
            }
        });

        playButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected1 = false;
                selected2 = false;
                selected3 = true;
                
                animation1.setVisibility(View.GONE);
                animation2.setVisibility(View.GONE);
                animation3.setVisibility(View.VISIBLE);
                
                String url = JNIUtil.getServerAudioVip(SelectSoundActivity.this)
                        + "Ivy/Ivy_question_1.mp3";
                playQuestionSequence(url, 1);
            }
        });

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap stores the voice name, which setupViews reads back on the next visit
                // to place the tick, and the tick change here follows the same mapping.
                AppPrefs.setVoice("en-US-Wavenet-D");
                tick1.setVisibility(View.VISIBLE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setVoice("en-US-Wavenet-F");
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.VISIBLE);
                tick3.setVisibility(View.GONE);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third row stores "Ivy", which the else branch above maps to tick3 along with
                // any other unmatched name.
                AppPrefs.setVoice("Ivy");
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sound);
        animation1 = findViewById(R.id.animSound);
        animation2 = findViewById(R.id.animSound_2);
        animation3 = findViewById(R.id.animSound_3);
        layout1 = findViewById(R.id.rltClass1);
        layout2 = findViewById(R.id.rltClass2);
        layout3 = findViewById(R.id.rltClass3);
        playButton1 = findViewById(R.id.ic_play);
        playButton2 = findViewById(R.id.ic_play_2);
        playButton3 = findViewById(R.id.ic_play_3);
        tick1 = findViewById(R.id.ic_tick);
        tick2 = findViewById(R.id.ic_tick_2);
        tick3 = findViewById(R.id.ic_tick_3);

        // setupViews runs last because its tick logic and listeners use every field assigned
        // above, and calling it earlier would reach null views.
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy, so the audio resources go away when the
        // screen closes.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player pauses here and resumes in onResume, so a sample stops while the screen is
        // hidden and continues when it returns.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }
}
