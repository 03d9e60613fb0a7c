/*
 * Shows one multiple-choice question with up to four options, marks the chosen option as right or
 * wrong, and reports each tap back to the host activity. The newInstance factory packs the
 * question and its position into arguments, onCreate reads them back, onCreateView binds views and
 * picks which native ad container to fill, and onViewCreated fills the text, restores any earlier
 * answer and wires the taps. Every tap and the first bind go through showResult, which turns the
 * four selected flags into the stored answer and restyles all four options from it. Only a tap
 * records progress, asks for a rating prompt and hands the question to the activity's updateQuest
 * with its index; this relies on the host being a TorroMexActivity.
 */
package app.torromex.ui;

import android.animation.Animator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.YoYo;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.favorites.TorroMexActivity;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.rey.material.widget.RelativeLayout;

import grammar.database.EnglishDatabase;
import com.rey.material.drawable.RippleDrawable;
import com.bumptech.glide.Glide;
import tracking.ProgressTracker;
import util.ThemeUtil;
import com.daimajia.androidanimations.library.attention.BounceAnimator;
import ui.HtmlImageGetter;

/**
 * Holds the question and the selection state for a single page; the view fields are looked up once
 * in onCreateView and used by every later method.
 */
public class MarkQuestFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; showResult mutates its stored user answer, so it always
     * reflects the current selection.
     */
    private TorroMex question;
    /**
     * Position passed back with the question to updateQuest, letting the activity place the
     * updated question.
     */
    private int questionIndex;

    /**
     * Opened in onCreate and closed in onDestroy, so it lives exactly as long as the fragment.
     */
    private EnglishDatabase questionDb;

    /**
     * Tap targets for options A to D; each is hidden when its answer text is null or empty.
     */
    private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout;

    /**
     * Number badges beside each option, restyled with the option text in showResult.
     */
    private CustomTextView number1Text, number2Text, number3Text, number4Text;

    /**
     * At most one flag is true after a tap, since each tap clears the other three; a restored
     * answer that matches several options by text can set more than one.
     */
    private boolean selectedA = false, selectedB = false, selectedC = false, selectedD = false;

    /**
     * Built by resetCardBackgrounds once the question has a non-empty answer.
     */
    private RippleDrawable ripple1, ripple2, ripple3, ripple4;

    private CustomTextView option1Text, option2Text, option3Text, option4Text, titleText;

    private ImageView questionImage;

    /**
     * resultLayout and explainLayout are shown only for a correct answer; hintLayout is shown only
     * when the question also has a hint.
     */
    private LinearLayout explainLayout, resultLayout, hintLayout;

    private CustomTextView explainText, hintText, showExplainButton;

    private View rootView;
    /**
     * Two animation views per option, one for a correct and one for a wrong choice; all start
     * hidden and showResult shows at most the ones on options whose text equals the answer.
     */
    private LottieAnimationView animSuccess1, animFailed1, animSuccess2, animFailed2, animSuccess3, animFailed3, animSuccess4, animFailed4;

    /**
     * The question is stored as a Parcelable under "question" and the index under
     * "question_index"; onCreate reads these same keys, so they must stay in step.
     */
    public static MarkQuestFragment newInstance(TorroMex question, int index) {
        MarkQuestFragment fragment = new MarkQuestFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putInt("question_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects arguments set by newInstance; without them getArguments returns null and reading the
     * question fails.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionDb = new EnglishDatabase(getActivity());
        question = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_mark_quest, container, false);

        titleText = rootView.findViewById(R.id.textViewTitle);
        hintLayout = rootView.findViewById(R.id.lnHint);
        explainLayout = rootView.findViewById(R.id.lnExplain);

        explainText = rootView.findViewById(R.id.txExplain);
        showExplainButton = rootView.findViewById(R.id.btn_show_explan);

        questionImage = rootView.findViewById(R.id.imgQuestion);

        option1Text = rootView.findViewById(R.id.textOption1);
        option2Text = rootView.findViewById(R.id.textOption2);
        option3Text = rootView.findViewById(R.id.textOption3);
        option4Text = rootView.findViewById(R.id.textOption4);

        option1Layout = rootView.findViewById(R.id.rltView1);
        option2Layout = rootView.findViewById(R.id.rltView2);
        option3Layout = rootView.findViewById(R.id.rltView3);
        option4Layout = rootView.findViewById(R.id.rltView4);

        number1Text = rootView.findViewById(R.id.tvNumber1);
        number2Text = rootView.findViewById(R.id.tvNumber2);
        number3Text = rootView.findViewById(R.id.tvNumber3);
        number4Text = rootView.findViewById(R.id.tvNumber4);

        animSuccess1 = rootView.findViewById(R.id.animView1_success);
        animFailed1 = rootView.findViewById(R.id.animView1_failed);
        animSuccess2 = rootView.findViewById(R.id.animView2_success);
        animFailed2 = rootView.findViewById(R.id.animView2_failed);
        animSuccess3 = rootView.findViewById(R.id.animView3_success);
        animFailed3 = rootView.findViewById(R.id.animView3_failed);
        animSuccess4 = rootView.findViewById(R.id.animView4_success);
        animFailed4 = rootView.findViewById(R.id.animView4_failed);

        // All result animations start hidden so nothing shows before showResult decides which
        // option to mark.
        animSuccess1.setVisibility(View.GONE);
        animFailed1.setVisibility(View.GONE);
        animSuccess2.setVisibility(View.GONE);
        animFailed2.setVisibility(View.GONE);
        animSuccess3.setVisibility(View.GONE);
        animFailed3.setVisibility(View.GONE);
        animSuccess4.setVisibility(View.GONE);
        animFailed4.setVisibility(View.GONE);

        resultLayout = rootView.findViewById(R.id.lnResult);
        hintText = rootView.findViewById(R.id.txHint);

        // A correct answer shows the medium native ad, otherwise the big one is shown if it is still hidden
        if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
            // Medium ad for an already correct answer; the big container is hidden so only one ad
            // shows.
            AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);
            AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_big_id));
        } else {
            // For a wrong or missing answer the big ad is loaded only while its container is still
            // GONE, which keeps a visible big ad from being loaded again.
            if (rootView.findViewById(R.id.container_item_admob_native_ad_big_id).getVisibility() == View.GONE){
                AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);
                AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
            }
        }

        // onViewCreated runs after this returns and fills in the views found here.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from close is ignored so the rest of teardown is not cut short.
        try {
            questionDb.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // From Android N the flags overload of Html.fromHtml is used with compact mode; older
        // versions use the two-argument form. Both pass HtmlImageGetter as the getter for img tags
        // in the question HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(), Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(getActivity()), null));
        } else {
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(), new HtmlImageGetter(getActivity()), null));
        }

        // The explanation is set only when present; otherwise showResult writes a summary of the
        // answers into the same view.
        if (question.getQuestion().getExplain() != null && !question.getQuestion().getExplain().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(), Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(getActivity()), null));
            } else {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(), new HtmlImageGetter(getActivity()), null));
            }
        }

        // The hint text is set here and set again in showResult, which also controls whether its
        // layout is shown.
        if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
            hintText.setText(question.getQuestion().getHint());
        }

        // Image names are paths relative to the img_question folder in the app assets. The cast
        // assumes the host activity is TorroMexActivity.
        if (question.getQuestion().getImage() != null && !question.getQuestion().getImage().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            Glide.with((TorroMexActivity) getActivity())
                    .load(Uri.parse("file:///android_asset/img_question/" + question.getQuestion().getImage()))
                    .into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Each option is shown only for non-null, non-empty text, so a question may have two,
        // three or four options; the order D to A does not matter because each block is
        // independent.
        if (question.getQuestion().getAnswer_d() != null && !question.getQuestion().getAnswer_d().isEmpty()) {
            option4Text.setText(question.getQuestion().getAnswer_d());
            option4Layout.setVisibility(View.VISIBLE);
        } else {
            option4Layout.setVisibility(View.GONE);
        }

        if (question.getQuestion().getAnswer_c() != null && !question.getQuestion().getAnswer_c().isEmpty()) {
            option3Text.setText(question.getQuestion().getAnswer_c());
            option3Layout.setVisibility(View.VISIBLE);
        } else {
            option3Layout.setVisibility(View.GONE);
        }

        if (question.getQuestion().getAnswer_b() != null && !question.getQuestion().getAnswer_b().isEmpty()) {
            option2Text.setText(question.getQuestion().getAnswer_b());
            option2Layout.setVisibility(View.VISIBLE);
        } else {
            option2Layout.setVisibility(View.GONE);
        }

        if (question.getQuestion().getAnswer_a() != null && !question.getQuestion().getAnswer_a().isEmpty()) {
            option1Text.setText(question.getQuestion().getAnswer_a());
            option1Layout.setVisibility(View.VISIBLE);
        } else {
            option1Layout.setVisibility(View.GONE);
        }

        // Restores the selection by comparing the stored answer text with each option's text. For
        // example, with answer "went" and answer_b "went", only selectedB becomes true; if
        // answer_d is also "went", both B and D do.
        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_a()))
            selectedA = true;
        else
            selectedA = false;

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_b()))
            selectedB = true;
        else
            selectedB = false;

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_c()))
            selectedC = true;
        else
            selectedC = false;

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_d()))
            selectedD = true;
        else
            selectedD = false;

        // Hidden again because onViewCreated can run for a new view after the fragment was kept,
        // and showResult then decides which animation to show.
        animSuccess1.setVisibility(View.GONE);
        animFailed1.setVisibility(View.GONE);
        animSuccess2.setVisibility(View.GONE);
        animFailed2.setVisibility(View.GONE);
        animSuccess3.setVisibility(View.GONE);
        animFailed3.setVisibility(View.GONE);
        animSuccess4.setVisibility(View.GONE);
        animFailed4.setVisibility(View.GONE);

        // A first bind with click false: it shows the restored marking at its final state without
        // recording progress or writing the question back. With no option matched, it sets the
        // stored answer to an empty string, so a null answer becomes "" here.
        showResult(false);
        // Applies the ripple backgrounds even when showResult took the no-selection path; this has
        // an effect only when the restored answer is non-empty.
        resetCardBackgrounds();

        // Each option's tap handler follows the same pattern: tapping the chosen option clears it,
        // tapping another makes it the only choice, and both bounce the option text for 250 ms and
        // call showResult(true).
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already chosen option clears its flag; the others are already false,
                // so showResult sees no selection and clears the answer.
                if (selectedA) {
                    selectedA = false;

                    // The listener's callbacks are all empty, so the bounce is purely visual and
                    // the result does not wait for it to finish.
                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option1Text);

                    // Runs straight after starting the bounce with no selection, so the option's
                    // marking is removed and the empty answer is passed to updateQuest.
                    showResult(true);

                } else {
                    // Making A the only true flag keeps the choice exclusive, so showResult picks
                    // A's text as the answer.
                    selectedA = true;
                    selectedB = false;
                    selectedC = false;
                    selectedD = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option1Text);

                    showResult(true);
                }
            }
        });

        // Same toggle as option A, for option B.
        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedB) {
                    selectedB = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option2Text);

                    showResult(true);
                } else {
                    selectedB = true;
                    selectedA = false;
                    selectedC = false;
                    selectedD = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option2Text);

                    showResult(true);
                }
            }
        });

        // Same toggle as option A, for option C.
        option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedC) {
                    selectedC = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option3Text);

                    showResult(true);
                } else {
                    selectedC = true;
                    selectedD = false;
                    selectedA = false;
                    selectedB = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option3Text);

                    showResult(true);
                }
            }
        });

        // Same toggle as option A, for option D.
        option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedD) {
                    selectedD = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option4Text);

                    showResult(true);
                } else {
                    selectedD = true;
                    selectedB = false;
                    selectedA = false;
                    selectedC = false;

                    YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }


                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(option4Text);

                    showResult(true);
                }
            }
        });

        // Toggles only the explanation text and swaps the button label between the show and hide
        // strings; whether the whole explanation area is visible is set by showResult.
        showExplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility of the text itself is the toggle state, so no separate flag is kept.
                if (explainText.getVisibility() == View.GONE) {
                    explainText.setVisibility(View.VISIBLE);
                    showExplainButton.setText(getResources().getString(R.string.hidden_explain_the_answer));
                } else {
                    explainText.setVisibility(View.GONE);
                    showExplainButton.setText(getResources().getString(R.string.show_explain_the_answer));
                }
            }
        });
    }

    /**
     * Rebuilds the selection and result state from the four selected flags. click is true only for
     * a user tap: it alone records progress, plays animations from the start, counts a
     * rating-prompt tap and writes the question back; with click false (the first bind in
     * onViewCreated) the animations jump to their last frame and nothing is recorded.
     */
    public void showResult(boolean click) {
        // Builds the answer from the flags; if several are true, the later checks overwrite the
        // earlier, so D wins over C, B and A.
        if (selectedA || selectedB || selectedC || selectedD) {
            String selectedAnswer = "";
            if (selectedA) selectedAnswer = question.getQuestion().getAnswer_a();
            if (selectedB) selectedAnswer = question.getQuestion().getAnswer_b();
            if (selectedC) selectedAnswer = question.getQuestion().getAnswer_c();
            if (selectedD) selectedAnswer = question.getQuestion().getAnswer_d();
            // The selected option's text, not its letter, is stored as the answer, so all later
            // matching is by string equality.
            question.setAnswer_user(selectedAnswer);

            // Once an answer exists the option cards get their transparent ripple backgrounds.
            resetCardBackgrounds();
        } else {
            // No flag set means no answer; the empty string, not null, is stored, so later checks
            // still reach the restyling path.
            question.setAnswer_user("");
        }

        // Counts the tap toward the rating prompt; a restore (click false) does not count.
        if (click) {
            ((TorroMexActivity) getActivity()).requestRatingPrompt();
        }

        // The correct branch needs a non-empty answer equal to the correct one, so a cleared
        // selection (empty string) always falls to the else branch, which clears the old marking.
        if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
            // Progress, audio and ad changes happen only on a tap, so restoring a correct answer
            // does not count it twice.
            if (click) {
                // Passes 0 for a correct answer; the wrong branch passes 1.
                ProgressTracker.getInstance().addResult(0);
                // Audio plays only while the activity reports it active, and it receives the
                // question with the answer just stored.
                if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && ((TorroMexActivity) getActivity()).isAudioActive()) {
                    ((TorroMexActivity) getActivity()).playMarkedAnswer(question);
                }

                // Inside this branch the answer is already known non-empty, so the medium ad is
                // loaded and the big one hidden.
                if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty()) {
                    AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);
                    AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_big_id));
                } else {
                    AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);
                    AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
                }
            }


            // All four options first go back to the default style so a mark from an earlier choice
            // does not remain.
            number1Text.setBackgroundResource(R.drawable.circle_number);
            number1Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option1Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option1Text.setBackgroundResource(R.drawable.border_textview);

            number2Text.setBackgroundResource(R.drawable.circle_number);
            number2Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option2Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option2Text.setBackgroundResource(R.drawable.border_textview);

            number3Text.setBackgroundResource(R.drawable.circle_number);
            number3Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option3Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option3Text.setBackgroundResource(R.drawable.border_textview);

            number4Text.setBackgroundResource(R.drawable.circle_number);
            number4Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option4Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
            option4Text.setBackgroundResource(R.drawable.border_textview);

            // All result animations are hidden before the matching one is shown again.
            animSuccess1.setVisibility(View.GONE);
            animFailed1.setVisibility(View.GONE);
            animSuccess2.setVisibility(View.GONE);
            animFailed2.setVisibility(View.GONE);
            animSuccess3.setVisibility(View.GONE);
            animFailed3.setVisibility(View.GONE);
            animSuccess4.setVisibility(View.GONE);
            animFailed4.setVisibility(View.GONE);

            // Marks every option whose text equals the answer; options with the same text are
            // marked together.
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                // A tap plays the animation from its start at double speed; a restore jumps to its
                // final frame.
                if (click) {
                    animSuccess1.setVisibility(View.VISIBLE);
                    animSuccess1.setSpeed(2);
                    animSuccess1.playAnimation();
                } else {
                    animSuccess1.setVisibility(View.VISIBLE);
                    animSuccess1.setProgress(1f);
                }
                // Text colour is read from the context as a plain color resource here, while the
                // default style above resolves a theme attribute.
                option1Text.setTextColor(getContext().getColor(R.color.white));
                option1Text.setBackgroundResource(R.drawable.border_textview_done);
                number1Text.setBackgroundResource(R.drawable.circle_number_done);
                number1Text.setTextColor(getContext().getColor(R.color.white));
            }
            // Same marking as option A, for option B.
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                if (click) {
                    animSuccess2.setVisibility(View.VISIBLE);
                    animSuccess2.setSpeed(2);
                    animSuccess2.playAnimation();
                } else {
                    animSuccess2.setVisibility(View.VISIBLE);
                    animSuccess2.setProgress(1f);
                }
                option2Text.setTextColor(getContext().getColor(R.color.white));
                option2Text.setBackgroundResource(R.drawable.border_textview_done);
                number2Text.setBackgroundResource(R.drawable.circle_number_done);
                number2Text.setTextColor(getContext().getColor(R.color.white));
            }
            // Same marking as option A, for option C.
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                if (click) {
                    animSuccess3.setVisibility(View.VISIBLE);
                    animSuccess3.setSpeed(2);
                    animSuccess3.playAnimation();
                } else {
                    animSuccess3.setVisibility(View.VISIBLE);
                    animSuccess3.setProgress(1f);
                }
                option3Text.setTextColor(getContext().getColor(R.color.white));
                option3Text.setBackgroundResource(R.drawable.border_textview_done);
                number3Text.setBackgroundResource(R.drawable.circle_number_done);
                number3Text.setTextColor(getContext().getColor(R.color.white));
            }
            // Same marking as option A, for option D.
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                if (click) {
                    animSuccess4.setVisibility(View.VISIBLE);
                    animSuccess4.setSpeed(2);
                    animSuccess4.playAnimation();
                } else {
                    animSuccess4.setVisibility(View.VISIBLE);
                    animSuccess4.setProgress(1f);
                }
                option4Text.setTextColor(getContext().getColor(R.color.white));
                option4Text.setBackgroundResource(R.drawable.border_textview_done);
                number4Text.setBackgroundResource(R.drawable.circle_number_done);
                number4Text.setTextColor(getContext().getColor(R.color.white));
            }

            // Without an explanation set in onViewCreated, a summary of the chosen and correct
            // answers takes its place.
            if (question.getQuestion().getExplain() == null || question.getQuestion().getExplain().isEmpty()) {
                // Example: choosing "went" when "went" is correct gives "Your answer is: went" and
                // "The correct answer is: went" on two lines.
                explainText.setText("Your answer is: " + question.getAnswer_user() + "\n" + "The correct answer is: " + question.getQuestion().getAnswer_correct());
            }

            // The explanation area, the hint area when a hint exists, and the result area are
            // shown only for a correct answer.
            explainLayout.setVisibility(View.VISIBLE);
            if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
                hintText.setText(question.getQuestion().getHint());
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                hintLayout.setVisibility(View.GONE);
            }
            // The wrong-answer path below hides this layout again, so it stays visible only while
            // the answer is correct.
            resultLayout.setVisibility(View.VISIBLE);
        } else {
            // A wrong, non-empty answer is marked in red. An empty answer (a cleared choice) is
            // restyled too, so its old marking, animation and result go; it records nothing.
            if (question.getAnswer_user() != null) {

                // Only a tap with a real answer records a wrong result; clearing a choice reaches
                // here with an empty answer and records nothing.
                if (click && !question.getAnswer_user().isEmpty()) {
                    ProgressTracker.getInstance().addResult(1);
                    // The non-empty test repeats the check above and is always true here.
                    if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && ((TorroMexActivity) getActivity()).isAudioActive()) {
                        ((TorroMexActivity) getActivity()).playMarkedAnswer(question);
                    }
                }

                // Resets all options to the default style before marking, as in the correct
                // branch.
                number1Text.setBackgroundResource(R.drawable.circle_number);
                number1Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option1Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option1Text.setBackgroundResource(R.drawable.border_textview);

                number2Text.setBackgroundResource(R.drawable.circle_number);
                number2Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option2Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option2Text.setBackgroundResource(R.drawable.border_textview);

                number3Text.setBackgroundResource(R.drawable.circle_number);
                number3Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option3Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option3Text.setBackgroundResource(R.drawable.border_textview);

                number4Text.setBackgroundResource(R.drawable.circle_number);
                number4Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option4Text.setTextColor(ThemeUtil.resolveColor(getContext(), R.attr.color_text_item_setting));
                option4Text.setBackgroundResource(R.drawable.border_textview);

                animSuccess1.setVisibility(View.GONE);
                animFailed1.setVisibility(View.GONE);
                animSuccess2.setVisibility(View.GONE);
                animFailed2.setVisibility(View.GONE);
                animSuccess3.setVisibility(View.GONE);
                animFailed3.setVisibility(View.GONE);
                animSuccess4.setVisibility(View.GONE);
                animFailed4.setVisibility(View.GONE);

                // Marks the chosen option with the failed style and animation; the correct option
                // is not highlighted, so a wrong answer does not reveal the right one.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    if (click) {
                        animFailed1.setVisibility(View.VISIBLE);
                        animFailed1.setSpeed(2);
                        animFailed1.playAnimation();
                    } else {
                        animFailed1.setVisibility(View.VISIBLE);
                        animFailed1.setProgress(1f);
                    }
                    option1Text.setTextColor(getContext().getColor(R.color.white));
                    option1Text.setBackgroundResource(R.drawable.border_textview_failed);
                    number1Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number1Text.setTextColor(getContext().getColor(R.color.white));
                }
                // Same failed marking as option A, for option B.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    if (click) {
                        animFailed2.setVisibility(View.VISIBLE);
                        animFailed2.setSpeed(2);
                        animFailed2.playAnimation();
                    } else {
                        animFailed2.setVisibility(View.VISIBLE);
                        animFailed2.setProgress(1f);
                    }
                    option2Text.setTextColor(getContext().getColor(R.color.white));
                    option2Text.setBackgroundResource(R.drawable.border_textview_failed);
                    number2Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number2Text.setTextColor(getContext().getColor(R.color.white));
                }
                // Same failed marking as option A, for option C.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    if (click) {
                        animFailed3.setVisibility(View.VISIBLE);
                        animFailed3.setSpeed(2);
                        animFailed3.playAnimation();
                    } else {
                        animFailed3.setVisibility(View.VISIBLE);
                        animFailed3.setProgress(1f);
                    }
                    option3Text.setTextColor(getContext().getColor(R.color.white));
                    option3Text.setBackgroundResource(R.drawable.border_textview_failed);
                    number3Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number3Text.setTextColor(getContext().getColor(R.color.white));
                }
                // Same failed marking as option A, for option D.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    if (click) {
                        animFailed4.setVisibility(View.VISIBLE);
                        animFailed4.setSpeed(2);
                        animFailed4.playAnimation();
                    } else {
                        animFailed4.setVisibility(View.VISIBLE);
                        animFailed4.setProgress(1f);
                    }
                    option4Text.setTextColor(getContext().getColor(R.color.white));
                    option4Text.setBackgroundResource(R.drawable.border_textview_failed);
                    number4Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number4Text.setTextColor(getContext().getColor(R.color.white));
                }

                // Result and explanation are hidden for wrong or cleared answers, so the correct
                // answer's summary shows only once the user has picked it.
                resultLayout.setVisibility(View.GONE);
                explainLayout.setVisibility(View.GONE);
            }
        }

        // Each tap, including one that clears the choice, hands the updated question and its index
        // to the activity; a restore does not write back.
        if (click) {
            ((TorroMexActivity) getActivity()).updateQuest(question, questionIndex);
        }
    }

    /**
     * Gives each option card a fresh ripple background with transparent ripple and fill colours,
     * square corners and a 300 ms ripple, so no touch highlight is visible on answered cards.
     */
    public void resetCardBackgrounds() {
        // Runs only for a non-empty answer; with no answer the cards keep whatever backgrounds
        // they already had, including ripples set by an earlier answer.
        if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty()) {
            ripple1 = new RippleDrawable.Builder()
                    .cornerRadius(0)
                    .rippleAnimDuration(300)
                    .rippleColor(getActivity().getColor(R.color.transparent))
                    .backgroundColor(getActivity().getColor(R.color.transparent))
                    .build();
            option1Layout.setBackgroundDrawable(ripple1);

            ripple2 = new RippleDrawable.Builder()
                    .cornerRadius(0)
                    .rippleAnimDuration(300)
                    .rippleColor(getActivity().getColor(R.color.transparent))
                    .backgroundColor(getActivity().getColor(R.color.transparent))
                    .build();
            option2Layout.setBackgroundDrawable(ripple2);

            ripple3 = new RippleDrawable.Builder()
                    .cornerRadius(0)
                    .rippleAnimDuration(300)
                    .rippleColor(getActivity().getColor(R.color.transparent))
                    .backgroundColor(getActivity().getColor(R.color.transparent))
                    .build();
            option3Layout.setBackgroundDrawable(ripple3);

            ripple4 = new RippleDrawable.Builder()
                    .cornerRadius(0)
                    .rippleAnimDuration(300)
                    .rippleColor(getActivity().getColor(R.color.transparent))
                    .backgroundColor(getActivity().getColor(R.color.transparent))
                    .build();
            // Each card gets its own drawable instance, since each background holds its own state.
            option4Layout.setBackgroundDrawable(ripple4);
        }
    }

}
