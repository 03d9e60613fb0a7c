/*
 * Plays chains of narrated clips for a quiz question, and adds shared window, theme and
 * premium-purchase handling for subclasses. Public entry methods copy a question and the user's
 * answer into fields, then start one of four player methods. When a clip ends, its listener checks
 * the suffix of audioUrl and calls the same player method with the next URL, so a chain runs until
 * no suffix matches. Every play call releases the previous ExoPlayer first, so the player field
 * holds at most one live player. Subclasses get onAudioReady and onAudioEnded hooks, and onCreate
 * applies the theme before super.onCreate.
 */
package base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.App;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.HomeActivity;
import com.tortator.grammar.tenses.test.main.JNIUtil;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Timeline;
import com.rey.material.widget.FrameLayout;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import adapter.PremiumPagerAdapter;

import app.promo.PromoActivity;

import cache.CacheListener;
import cache.ImageComponent;

import util.AppPrefs;
import util.ThemeUtil;

import dialog.DialogLibrary;

import com.rey.material.drawable.RippleDrawable;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import java.io.File;

import com.google.android.exoplayer2.DefaultLoadControl;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import tracking.ProgressTracker;
import tracking.TrackerSettings;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

/**
 * Abstract base for quiz screens. The player methods share the player, audioUrl, question and
 * answerUser fields, so starting any chain replaces whatever chain was running.
 */
public abstract class AudioBaseActivity extends PromoActivity {
    /**
     * Current player, or null before the first clip and after releasePlayer; resumePlayback and
     * pausePlayer do nothing while it is null.
     */
    protected ExoPlayer player;
    /**
     * Built and configured once in onCreate with the dialog_loading layout, and kept for the
     * activity's lifetime.
     */
    private Dialog loadingDialog;

    /**
     * Answer copied from the quest by each entry method. When it is null or empty, the feedback
     * chains stop after the question clip and the answer entry methods play nothing.
     */
    private String answerUser;
    /**
     * Question whose id, correct letter, option texts and explanation the end handlers read to
     * build the next URL. Every chain except playQuestionSequence stops when it is null.
     */
    private Question question;
    /**
     * URL of the clip now playing. Each player method sets it before releasing the old player,
     * because the end handler decides the next clip only from its suffix.
     */
    protected String audioUrl;

    /**
     * Chain keyed on the id argument rather than the question field: question, A, id_answer_a, B,
     * id_answer_b, C, id_answer_c, D, id_answer_d. Example with id 7: .../7_question.mp3 ends,
     * then .../V/A.mp3 plays, then .../V/7_answer_a.mp3, and so on. After 7_answer_d.mp3 nothing
     * matches and playback stops. To join this chain, a start URL must end with id +
     * "_question.mp3"; the "<voice>_question_<id>.mp3" names built by the entry methods do not
     * match here.
     */
    public void playQuestionSequence(String url, int id) {
        Log.e("sam.dev", "play audio :" + url);
        this.audioUrl = url;
        // Stops and frees the previous player before a new one is built. Because releasePlayer
        // also calls onAudioEnded, the hook fires on every new clip.
        releasePlayer();
        ImageComponent imageComponent = App.getImageComponent(this);
        // The path from the cache component is played whether or not the clip is cached yet.
        String audioPath = imageComponent.getAudioPath(url, true);
        // If the clip is already cached there is nothing to fetch. Otherwise a download of url is
        // requested, and its listener only logs progress; it never touches the player, which
        // starts from audioPath at once.
        if (imageComponent.isCached(url)) {
            Log.e("sam.dev", "Playing audio Offline");
        } else {
            imageComponent.download(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int progress) {
                    Log.e("sam.dev", String.format("Playing audio Online: Downloaded %d%%", progress));
                    if (progress == 100) {
                        Log.e("sam.dev", "Playing audio Offline");
                    }
                }
            }, url);
        }
        // A fresh player is built for each clip, with default track selection and buffering.
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultTrackSelector(), new DefaultLoadControl());

        // User agent for the HTTP data source, built from the app context and a fixed label.
        String userAgent = Util.getUserAgent(this, "Play Audio");
        // The extractor factory detects the container format. The two nulls pass no event handler
        // and no error listener, so load errors reach the app only through onPlayerError.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(audioPath),
                new DefaultDataSourceFactory(this, userAgent),
                new DefaultExtractorsFactory(), null, null);

        // setPlayWhenReady(true) starts playback once enough is buffered. The state handler below
        // acts only while playWhenReady is true, so state changes seen while paused are ignored.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // onAudioReady fires for both READY and BUFFERING, so it can run several times per
                // clip, for example after each rebuffer.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    onAudioReady();
                }
                // At the end onAudioEnded runs once here. The next play call then runs
                // releasePlayer, which calls onAudioEnded again before the next clip starts.
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    onAudioEnded();
                    // Chain: question, then each option letter followed by its answer clip
                    if (audioUrl != null) {
                        // Letter clips are upper case (A.mp3) and answer clips lower case
                        // (7_answer_a.mp3). endsWith is case-sensitive, so an answer clip never
                        // matches a letter branch.
                        if (audioUrl.endsWith(id + "_question.mp3")) {
                            playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this)+ AppPrefs.getVoiceName() + "/A.mp3", id);
                        } else if (audioUrl.endsWith("A.mp3")) {
                            playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + id + "_answer_a.mp3", id);
                        } else if (audioUrl.endsWith(id + "_answer_a.mp3")) {
                                playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/B.mp3", id);
                        } else if (audioUrl.endsWith("B.mp3")) {
                            playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + id + "_answer_b.mp3", id);
                        } else if (audioUrl.endsWith(id + "_answer_b.mp3")) {
                                playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/C.mp3", id);

                        } else if (audioUrl.endsWith("C.mp3")) {
                            playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + id + "_answer_c.mp3", id);
                        } else if (audioUrl.endsWith(id + "_answer_c.mp3")) {
                                playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/D.mp3", id);
                        } else if (audioUrl.endsWith("D.mp3")) {
                            // The D letter leads to the last answer clip. When that clip ends, no
                            // branch matches and the chain stops.
                            playQuestionSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + id + "_answer_d.mp3", id);
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A load or decode error only fires the end hook. The chain does not advance past
                // a failing clip, so one missing file ends the sequence.
                onAudioEnded();
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });

    }
    /**
     * Practice feedback chain keyed on the question field. Example with voice V, id 12, correct
     * letter B and a matching answer: V_question_12.mp3, then 77107.mp3, then b_right.mp3, then
     * V_answerb_12.mp3, then an explanation clip if explain text exists. When the answer does not
     * match, 77108.mp3 is played instead, and the chain ends after it.
     */
    private void playFeedbackAudio(String url) {
        Log.e("sam.dev", "play audio :" + url);
        this.audioUrl = url;
        releasePlayer();
        ImageComponent imageComponent = App.getImageComponent(this);
        // Same cache handling as playQuestionSequence: play audioPath at once and only log the
        // download's progress.
        String audioPath = imageComponent.getAudioPath(url, true);
        if (imageComponent.isCached(url)) {
            Log.e("sam.dev", "Playing audio Offline");
        } else {
            imageComponent.download(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int progress) {
                    Log.e("sam.dev", String.format("Playing audio Online: Downloaded %d%%", progress));
                    if (progress == 100) {
                        Log.e("sam.dev", "Playing audio Offline");
                    }
                }
            }, url);
        }
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultTrackSelector(), new DefaultLoadControl());

        String userAgent = Util.getUserAgent(this, "Play Audio");
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(audioPath),
                new DefaultDataSourceFactory(this, userAgent),
                new DefaultExtractorsFactory(), null, null);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    onAudioEnded();
                    // Chain: question, right/wrong sound, correct letter, correct answer, explanation
                    if (audioUrl != null && question != null) {
                        // Matches the "<voice>_question_<id>.mp3" URLs built by the entry methods,
                        // e.g. "question_12.mp3". With no stored answer, no result clip is chosen
                        // and the chain ends here.
                        if (audioUrl.endsWith("question_" + question.getId() + ".mp3")) {
                            if (answerUser != null && !answerUser.isEmpty()) {
                                // Case-sensitive String equality against getAnswer_correct(). Any
                                // other value, including the same letter in a different case,
                                // selects 77108.mp3.
                                if (answerUser.equals(question.getAnswer_correct())) {
                                    playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
                                } else {
                                    playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
                                }
                            }
                        } else if (audioUrl.endsWith("77107.mp3")) {
                            // The correct letter is lower-cased into the clip name: for answer B
                            // the next clip is b_right.mp3. The 77108 branch that follows plays
                            // nothing, so in this chain a non-matching answer stops after the
                            // result clip.
                            playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + question.getAnswer_correctABCD().toLowerCase() + "_right.mp3");
                        } else if (audioUrl.endsWith("77108.mp3")) {
                        } else  if (audioUrl.endsWith(question.getAnswer_correctABCD().toLowerCase() + "_right.mp3")) {
                                // The voice name is used twice, as the folder and as the file
                                // prefix, e.g. .../V/V_answerb_12.mp3. That name is the suffix the
                                // next branch matches.
                                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answer" + question.getAnswer_correctABCD().toLowerCase() + "_" + question.getId() + ".mp3");

                        } else if (audioUrl.endsWith("_answer" + question.getAnswer_correctABCD().toLowerCase() + "_" + question.getId() + ".mp3")) {
                           // The explanation plays only when the question has non-empty explain
                           // text. Its URL matches none of the branches, so the chain ends after
                           // it.
                           if (question.getExplain() != null && !question.getExplain().isEmpty()) {
                                // The file infix depends on the voice: the one voice name compared
                                // here gets "_explain_", and every other voice gets
                                // "_explaintion_".
                                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() +(AppPrefs.getVoiceName().equals("en-US-Wavenet-D") ? "_explain_" : "_explaintion_")+ question.getId() + ".mp3");
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // As in the other chains, an error only fires the end hook and stops the sequence.
                onAudioEnded();
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Same chain as playFeedbackAudio, except that 77108.mp3 also continues to the correct letter,
     * its answer and the explanation. Example with correct letter C and a user answer of A:
     * V_question_12.mp3, then 77108.mp3, then c_right.mp3, then V_answerc_12.mp3, then the
     * explanation if explain text exists.
     */
    private void playTestFeedbackAudio(String url) {
        Log.e("sam.dev", "play audio :" + url);
        this.audioUrl = url;
        releasePlayer();
        ImageComponent imageComponent = App.getImageComponent(this);
        // Same cache handling as the other player methods.
        String audioPath = imageComponent.getAudioPath(url, true);
        if (imageComponent.isCached(url)) {
            Log.e("sam.dev", "Playing audio Offline");
        } else {
            imageComponent.download(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int progress) {
                    Log.e("sam.dev", String.format("Playing audio Online: Downloaded %d%%", progress));
                    if (progress == 100) {
                        Log.e("sam.dev", "Playing audio Offline");
                    }
                }
            }, url);
        }
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultTrackSelector(), new DefaultLoadControl());

        String userAgent = Util.getUserAgent(this, "Play Audio");
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(audioPath),
                new DefaultDataSourceFactory(this, userAgent),
                new DefaultExtractorsFactory(), null, null);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    onAudioEnded();
                    // Like the practice feedback, but the correct letter also follows a wrong answer
                    if (audioUrl != null && question != null) {
                        // The chain starts from the question clip. It stops here when the question
                        // is unanswered.
                        if (audioUrl.endsWith("question_" + question.getId() + ".mp3")) {
                            if (answerUser != null && !answerUser.isEmpty()) {
                                if (answerUser.equals(question.getAnswer_correct())) {
                                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
                                } else {
                                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
                                }
                            }
                        } else if (audioUrl.endsWith("77107.mp3")) {
                            playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + question.getAnswer_correctABCD().toLowerCase() + "_right.mp3");
                        } else if (audioUrl.endsWith("77108.mp3")) {
                            // Unlike the practice chain, a non-matching answer still goes on to
                            // the correct letter clip.
                            playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + question.getAnswer_correctABCD().toLowerCase() + "_right.mp3");
                        } else if (audioUrl.endsWith(question.getAnswer_correctABCD().toLowerCase() + "_right.mp3")) {
                            // Correct-answer clip, e.g. .../V/V_answerc_12.mp3; the next branch
                            // matches its suffix.
                            playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answer" + question.getAnswer_correctABCD().toLowerCase() + "_" + question.getId() + ".mp3");
                        } else if (audioUrl.endsWith("_answer" + question.getAnswer_correctABCD().toLowerCase() + "_" + question.getId() + ".mp3")) {
                            // The explanation is optional and matches no branch, so it is always
                            // the last clip.
                            if (question.getExplain() != null && !question.getExplain().isEmpty()) {
                                playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + (AppPrefs.getVoiceName().equals("en-US-Wavenet-D") ? "_explain_" : "_explaintion_") + question.getId() + ".mp3");
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                onAudioEnded();
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Reads the question and its options without judging the answer: question, A,
     * <voice>_answera_<id>, B, <voice>_answerb_<id>, then the C and D pairs only when that
     * option's text is non-empty. Example with answer_c empty: after V_answerb_12.mp3 the chain
     * stops. D is not reached even if answer_d has text, because D.mp3 only follows the C answer
     * clip.
     */
    private void playAnswerSequence(String url) {
        Log.e("sam.dev", "play audio :" + url);
        this.audioUrl = url;
        releasePlayer();
        ImageComponent imageComponent = App.getImageComponent(this);
        // Same cache handling as the other player methods.
        String audioPath = imageComponent.getAudioPath(url, true);
        if (imageComponent.isCached(url)) {
            Log.e("sam.dev", "Playing audio Offline");
        } else {
            imageComponent.download(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int progress) {
                    Log.e("sam.dev", String.format("Playing audio Online: Downloaded %d%%", progress));
                    if (progress == 100) {
                        Log.e("sam.dev", "Playing audio Offline");
                    }
                }
            }, url);
        }
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultTrackSelector(), new DefaultLoadControl());

        String userAgent = Util.getUserAgent(this, "Play Audio");
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(audioPath),
                new DefaultDataSourceFactory(this, userAgent),
                new DefaultExtractorsFactory(), null, null);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    onAudioReady();
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    onAudioEnded();
                    // Chain: question, then each option letter and its answer; C and D only when present
                    if (audioUrl != null && question != null) {
                        // Question clip finished; option A follows.
                        if (audioUrl.endsWith("question_" + question.getId() + ".mp3")) {
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "A.mp3");
                        } else if (audioUrl.endsWith("A.mp3")) {
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answera_" + question.getId() + ".mp3");
                        } else if (audioUrl.endsWith("_answera_" + question.getId() + ".mp3")) {
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "B.mp3");
                        } else if (audioUrl.endsWith("B.mp3")) {
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answerb_" + question.getId() + ".mp3");
                        } else if (audioUrl.endsWith("_answerb_" + question.getId() + ".mp3")) {
                            // A missing or empty third option ends the chain after option B.
                            if (question.getAnswer_c() != null && !question.getAnswer_c().isEmpty()) {
                                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "C.mp3");
                            }
                        } else if (audioUrl.endsWith("C.mp3")) {
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answerc_" + question.getId() + ".mp3");
                        } else if (audioUrl.endsWith("_answerc_" + question.getId() + ".mp3")) {
                            // A missing or empty fourth option ends the chain after option C.
                            if (question.getAnswer_d() != null && !question.getAnswer_d().isEmpty()) {
                                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "D.mp3");
                            }
                        } else if (audioUrl.endsWith("D.mp3")) {
                            // When the D answer clip ends, no branch matches and playback stops.
                            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_answerd_" + question.getId() + ".mp3");
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error only fires the end hook, so the remaining options are not read.
                onAudioEnded();
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Hook for subclasses, empty by default. It runs from the state listener while playWhenReady
     * is true and the player is ready or buffering.
     */
    protected void onAudioReady() {

    }

    /**
     * Hook for subclasses, empty by default. It runs at a clip's end, on player errors and inside
     * every releasePlayer call, including the one at the start of each play method. It can
     * therefore run when no clip has played.
     */
    protected void onAudioEnded() {
    }

    /**
     * Entry for a TorroMex item. It stores the question and the answer, then picks the start clip
     * and the chain: answered items use the practice feedback chain, and unanswered ones have
     * their options read out.
     */
    public void playMarkedQuestion(TorroMex quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        // The local String shadows the question field, so the field is reached through
        // this.question below. The regex removes image tags ending in png'> that contain no double
        // quote, and <br> becomes a newline before trimming.
        String question = this.question.getQuestion().replaceAll("<img[^\"]+?.png'>", "");
        question = question.replaceAll("<br>", "\n").trim();
        // No text left after stripping means the question has only images or whitespace, so
        // playback starts at option A. On the answered path, no feedback branch matches A.mp3, so
        // only that one clip plays.
        if (question.isEmpty()) {
            if (answerUser != null && !answerUser.isEmpty()) {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/A.mp3");
            } else {
                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/A.mp3");
            }
        } else {
            if (answerUser != null && !answerUser.isEmpty()) {
                // Question clip URL: server prefix, voice folder, then
                // "<voice>_question_<id>.mp3", which is the form both chains match as their first
                // step.
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
            } else {
                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
            }
        }
    }

    /**
     * Same flow as playMarkedQuestion, for a PracticeQuest.
     */
    public void playPracticeQuestion(PracticeQuest quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        String question = this.question.getQuestion().replaceAll("<img[^\"]+?.png'>", "");
        question = question.replaceAll("<br>", "\n").trim();
        if (question.isEmpty()) {
            if (answerUser != null && !answerUser.isEmpty()) {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/A.mp3");
            } else {
                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/A.mp3");
            }
        } else {
            if (answerUser != null && !answerUser.isEmpty()) {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
            } else {
                playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
            }
        }
    }

    /**
     * Test questions always have their options read out, whatever answerUser holds. The answer is
     * stored, but playAnswerSequence never reads it.
     */
    public void playTestQuestion(TestQuest quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        // Only decides whether a question clip exists; the stripped text is not played or shown.
        String question = this.question.getQuestion().replaceAll("<img[^\"]+?.png'>", "");
        question = question.replaceAll("<br>", "\n").trim();
        if (question.isEmpty()) {
            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/A.mp3");
        } else {
            playAnswerSequence(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
        }
    }

    /**
     * Skips the question clip and starts at the result clip. Nothing plays when answerUser is null
     * or empty, but both fields are still replaced. After 77107.mp3 the practice chain goes on to
     * the correct letter; after 77108.mp3 it ends.
     */
    public void playMarkedAnswer(TorroMex quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        if (answerUser != null && !answerUser.isEmpty()) {
            // No local shadows the field here, so getAnswer_correct() is read from the stored
            // Question.
            if (answerUser.equals(question.getAnswer_correct())) {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
            } else {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
            }
        }
    }

    /**
     * Same flow as playMarkedAnswer, for a PracticeQuest.
     */
    public void playPracticeAnswer(PracticeQuest quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        if (answerUser != null && !answerUser.isEmpty()) {
            if (answerUser.equals(question.getAnswer_correct())) {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
            } else {
                playFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
            }
        }
    }

    /**
     * Entry for test feedback. If the question has text, playback starts at the question clip, and
     * the test chain adds the result clip only when there is an answer. Without text it jumps
     * straight to the result clip, or plays nothing when the question is unanswered.
     */
    public void playTestAnswer(TestQuest quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        String question = this.question.getQuestion().replaceAll("<img[^\"]+?.png'>", "");
        question = question.replaceAll("<br>", "\n").trim();
        if (question.isEmpty()) {
            if (answerUser != null && !answerUser.isEmpty()) {
                // this.question is needed here because the local String named question shadows the
                // field.
                if (answerUser.equals(this.question.getAnswer_correct())) {
                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
                } else {
                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
                }
            }
        } else {
            playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
        }
    }

    /**
     * Same flow as playTestAnswer, but for a PracticeQuest. This path uses the test chain, where a
     * non-matching answer is still followed by the correct one.
     */
    public void playPracticeFeedback(PracticeQuest quest) {
        this.question = quest.getQuestion();
        this.answerUser = quest.getAnswer_user();
        String question = this.question.getQuestion().replaceAll("<img[^\"]+?.png'>", "");
        question = question.replaceAll("<br>", "\n").trim();
        if (question.isEmpty()) {
            if (answerUser != null && !answerUser.isEmpty()) {
                if (answerUser.equals(this.question.getAnswer_correct())) {
                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77107.mp3");
                } else {
                    playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + "77108.mp3");
                }
            }
        } else {
            playTestFeedbackAudio(JNIUtil.getServerAudioVip(AudioBaseActivity.this) + AppPrefs.getVoiceName() + "/" + AppPrefs.getVoiceName() + "_question_" + quest.getQuestion().getId() + ".mp3");
        }
    }

    /**
     * Only sets playWhenReady, so playback continues from the current position. Does nothing once
     * the player is released.
     */
    protected void resumePlayback() {
        if (player != null) player.setPlayWhenReady(true);
    }

    /**
     * While paused, state changes carry playWhenReady false, so neither hook fires and the chain
     * does not advance until resumePlayback.
     */
    protected void pausePlayer() {
        if (player != null) player.setPlayWhenReady(false);
    }

    /**
     * Steps run in order: hook, stop, release, then null the field so that later pause, resume and
     * play calls see no player. onAudioEnded runs even when the player is already null. Every
     * exception, including one thrown by a subclass hook, is swallowed, and a throw from the hook
     * skips the release.
     */
    public void releasePlayer() {
        try {
            onAudioEnded();
            if (player != null) player.setPlayWhenReady(false);
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The corner radius is half the theme's action bar height in pixels: 56dp at density 2.0
     * resolves to 112px, so the radius is 56px. Ripple and fill colors come from theme attributes.
     * If actionBarSize cannot be resolved, the button's background is left unchanged.
     */
    protected void styleRoundButton(final FrameLayout button) {
        TypedValue outValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, outValue, true)) {
            int borderRadius = TypedValue.complexToDimensionPixelSize(outValue.data, getResources().getDisplayMetrics()) / 2;
            button.setBackgroundDrawable(new RippleDrawable.Builder()
                    .cornerRadius(borderRadius).rippleAnimDuration(300)
                    .rippleColor(ThemeUtil.resolveColor(this, R.attr.rd_rippleColor))
                    .backgroundColor(ThemeUtil.resolveColor(this, R.attr.rd_backgroundColor))
                    .build());
        }
    }

    /**
     * Clears the translucent-status flag, lays content out behind the system bars with stable
     * insets, hides the navigation bar, locks portrait and makes the status bar transparent.
     * setSystemUiVisibility replaces the whole flag set, so if this runs after onCreate it also
     * clears the light-status-bar flag set there.
     */
    @Override
    public void setupWindow() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mWindowParams = mWindow.getAttributes();
        mWindowParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.setAttributes(mWindowParams);
        mWindow.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * After the superclass has handled the purchase, stores the premium state and, 100 ms later,
     * updates whichever purchase views the current layout has and shows a success dialog once.
     */
    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        // Stores the current result of isPremium through setPremiumState.
        AppPrefs.setPremiumState(AppPrefs.isPremium());
        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread that has
            // none. The catch then repeats the same UI work through runOnUiThread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AudioBaseActivity.this, "Congratulations on successfully upgrading and unlocking all the premium features of the app.", Toast.LENGTH_LONG).show();
                    // Each view is looked up by id and skipped when absent, so any layout works.
                    // When tv_title_iap and btn_premium are present they must be CustomTextViews,
                    // because these casts sit outside any try inside the runnable.
                    if (AudioBaseActivity.this.findViewById(R.id.tv_title_iap) != null) {
                        ((CustomTextView) AudioBaseActivity.this.findViewById(R.id.tv_title_iap)).setText("Congratulations on successfully unlocking all the premium features");
                    }
                    if (AudioBaseActivity.this.findViewById(R.id.btn_restore) != null) {
                        AudioBaseActivity.this.findViewById(R.id.btn_restore).setVisibility(View.GONE);
                    }
                    if (AudioBaseActivity.this.findViewById(R.id.btn_premium) != null) {
                        ((CustomTextView) AudioBaseActivity.this.findViewById(R.id.btn_premium)).setText("Continue using the app");
                    }
                    // Hides container_ads_native when the current layout has it.
                    RelativeLayout bannerContainer = AudioBaseActivity.this.findViewById(R.id.container_ads_native);
                    if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);

                    try {
                        // INVISIBLE rather than GONE keeps the button's space in the layout. The
                        // button is hidden only if isPremium is already true when the runnable
                        // runs.
                        View v = AudioBaseActivity.this.findViewById(R.id.btn_remove_ads);
                        if (AppPrefs.isPremium() && v != null) {
                            v.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    // The flag is set right after the dialog is shown, so the dialog appears once
                    // until the preference is cleared. Later successes only update the views.
                    if (!AppPrefs.getBoolean("is_fist_show_success", false)) {
                        new DialogLibrary.DialogBuilder(AudioBaseActivity.this)
                                .setTitle("Successful Upgrade")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setMessage("Congratulations on successfully upgrading and unlocking all the premium features of the app.Please restart the application to use.")
                                .setPositiveText(AudioBaseActivity.this.getString(R.string.text_ok))
                                .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                    @Override
                                    public void onClick() {
                                        // CLEAR_TOP brings back an existing HomeActivity in the
                                        // task and finishes the activities above it.
                                        Intent i = new Intent(AudioBaseActivity.this, HomeActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
                                }).show();
                        AppPrefs.putBoolean("is_fist_show_success", true);
                    }
                }
            }, 100);
        } catch (Exception e) {
            try {
                // Fallback path with the same updates. Every step is wrapped, so any failure here
                // is dropped without notice.
                AudioBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AudioBaseActivity.this.findViewById(R.id.tv_title_iap) != null) {
                                ((CustomTextView) AudioBaseActivity.this.findViewById(R.id.tv_title_iap)).setText("Congratulations on successfully unlocking all the premium features");
                            }
                            if (AudioBaseActivity.this.findViewById(R.id.btn_restore) != null) {
                                AudioBaseActivity.this.findViewById(R.id.btn_restore).setVisibility(View.GONE);
                            }
                            if (AudioBaseActivity.this.findViewById(R.id.btn_premium) != null) {
                                ((CustomTextView) AudioBaseActivity.this.findViewById(R.id.btn_premium)).setText("Continue using the app");
                            }
                            RelativeLayout bannerContainer = AudioBaseActivity.this.findViewById(R.id.container_ads_native);
                            if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);

                            try {
                                View v = AudioBaseActivity.this.findViewById(R.id.btn_remove_ads);
                                if (AppPrefs.isPremium() && v != null) {
                                    v.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                            }
                            // Same once-only guard as on the main path; both paths share the
                            // preference key.
                            if (!AppPrefs.getBoolean("is_fist_show_success", false)) {
                                new DialogLibrary.DialogBuilder(AudioBaseActivity.this)
                                        .setTitle("Successful Upgrade")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setMessage("Congratulations on successfully upgrading and unlocking all the premium features of the app.Please restart the application to use.")
                                        .setPositiveText(AudioBaseActivity.this.getString(R.string.text_ok))
                                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                                            @Override
                                            public void onClick() {
                                                Intent i = new Intent(AudioBaseActivity.this, HomeActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        }).show();
                                AppPrefs.putBoolean("is_fist_show_success", true);
                            }

                        } catch (Exception e1) {
                        }
                    }
                });

            } catch (Exception e1) {
            }
        }
    }

    /**
     * The theme and bar colors are picked from the dark-mode pref before super.onCreate, so the
     * theme is in place before any view is inflated. Dark mode gets black bars and default icons;
     * light mode gets white bars with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the status icons draw
     * dark.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        View decor = getWindow().getDecorView();
        if (AppPrefs.isDarkMode()) {
            setTheme(R.style.AppThemeDark);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        } else {
            setTheme(R.style.AppTheme);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
            getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        }
        super.onCreate(savedInstanceState);
        // Tracker init with an empty ready callback; nothing here waits for it to finish.
        ProgressTracker.init(getApplicationContext(), new ProgressTracker.InitCallback() {
            @Override
            public void onReady() {

            }
        }, new TrackerSettings());
        // The loading dialog has a transparent window and is shown full width and centered. Back
        // closes it, but a touch outside does not.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-checked on every resume so the remove-ads button reflects a purchase made meanwhile.
     * Premium users see it hidden, with its space kept; everyone else gets it styled and wired to
     * showPremiumDialog. Any exception is swallowed, such as btn_remove_ads not being the
     * com.rey.material FrameLayout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            FrameLayout button = (FrameLayout) findViewById(R.id.btn_remove_ads);
            if (button != null) {
                if (AppPrefs.isPremium()) {
                    button.setVisibility(View.INVISIBLE);
                } else {
                    AudioBaseActivity.this.styleRoundButton(button);
                    button.setOnClickListener(new listener.ClickCallback() {
                        @Override
                        public void onSafeClick(View v) {
                            AudioBaseActivity.this.showPremiumDialog();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new dialog on each call. Back and outside touches cannot cancel it, so only its
     * three buttons close it. The dialog_premium layout must contain viewpager, indicator,
     * btn_close, btn_premium and btn_restore, because each is dereferenced without a null check.
     */
    public void showPremiumDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_premium);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewpager);
        DotsIndicator indicator = (DotsIndicator) dialog.findViewById(R.id.indicator);
        // The dots indicator follows the pager's pages, so it must be attached after the adapter
        // is set.
        viewPager.setAdapter(new PremiumPagerAdapter(this));
        indicator.setViewPager(viewPager);
        dialog.findViewById(R.id.btn_close).setOnClickListener(new listener.ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_premium).setOnClickListener(new listener.ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                // Dismissed first in both branches. Users who are already premium go to
                // HomeActivity; everyone else starts a purchase with startPurchase(false).
                dialog.dismiss();
                if (AppPrefs.isPremium()) {
                    Intent i = new Intent(AudioBaseActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    AudioBaseActivity.this.startPurchase(false);

                }
            }
        });
        dialog.findViewById(R.id.btn_restore).setOnClickListener(new listener.ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                dialog.dismiss();
                // Closes the dialog, then hands off to restorePurchase(false).
                AudioBaseActivity.this.restorePurchase(false);

            }
        });

    }


    /**
     * Width in pixels of the window manager's default display, as reported by Display.getSize.
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
