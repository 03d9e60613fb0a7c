/*
 * Shows one multiple-choice question with up to four options, records the option the user taps,
 * and once the test is finished grades that choice against the correct answer. newInstance packs
 * the question, its position and a finished flag. onCreate reads them back, onCreateView binds the
 * views and picks an ad slot, and onViewCreated fills in the text, restores the selection flags
 * from the stored answer and calls showResult without scoring. Each tap during a running test sets
 * one flag and calls showResult with scoring on. That call writes the answer into the question,
 * reports to ProgressTracker and passes the question to the host TestHardActivity.
 */
package app.quiz;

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
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.tortator.grammar.tenses.test.test.TestHardActivity;
import com.rey.material.widget.RelativeLayout;

import com.rey.material.drawable.RippleDrawable;
import com.bumptech.glide.Glide;
import util.ThemeUtil;
import tracking.ProgressTracker;
import com.daimajia.androidanimations.library.attention.BounceAnimator;
import ui.HtmlImageGetter;

/**
 * The host activity must be a TestHardActivity. onViewCreated, the option click handlers and a
 * scoring showResult all cast getActivity() to that class, so any other host fails with a
 * ClassCastException.
 */
public class QuestionFragment extends Fragment {

    private View rootView;

    /**
     * The question read from the arguments in onCreate. showResult overwrites its user answer from
     * the selection flags on every call and then hands it to the activity's updateAnswer.
     */
    private TestQuest question;
    /**
     * Each option has one success and one failed Lottie view, with suffixes 1 to 4 matching
     * options A to D. All eight stay hidden until showResult reveals the ones that fit the
     * grading.
     */
    private LottieAnimationView successAnim1, failedAnim1;
    private LottieAnimationView successAnim2, failedAnim2;
    private LottieAnimationView successAnim3, failedAnim3;
    private LottieAnimationView successAnim4, failedAnim4;
    /**
     * The click handlers set exactly one flag and clear the other three. If more than one were
     * true, showResult would keep the last match checked, so D wins over C, C over B, and B over
     * A.
     */
    private boolean selectedA, selectedB, selectedC, selectedD;
    private ImageView questionImage;
    /**
     * These are the tap targets for the four options. onViewCreated hides a layout whose option
     * text is null or empty, which is how questions with fewer than four options are shown.
     */
    private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout;
    /**
     * The number badges are restyled together with their option text. Neutral, selected, done and
     * red-failed drawables mark the state of each option.
     */
    private CustomTextView option1Text, option2Text, option3Text, option4Text, titleText;
    private CustomTextView number1Text, number2Text, number3Text, number4Text;
    /**
     * resultLayout is only made visible in the finished branch of showResult. hintLayout is hidden
     * while the test runs and shown after it only when the question has a hint.
     */
    private LinearLayout resultLayout, hintLayout;
    private LinearLayout explainLayout;
    /**
     * showExplainButton toggles the visibility of explainText and swaps its own label between the
     * show and hide strings.
     */
    private CustomTextView explainText, hintText, showExplainButton;

    /**
     * Read from the "isFinsh" argument in onCreate. When true, the taps are ignored, the option
     * ripples are made transparent and showResult grades the answer instead of only highlighting
     * it.
     */
    private boolean finished = false;

    /**
     * This is the position passed to newInstance, and it is handed back unchanged to
     * TestHardActivity.updateAnswer.
     */
    private int questionIndex;

    /**
     * The keys written here must match the ones onCreate reads, including the spelling "isFinsh".
     * For example, newInstance(q, 3, true) gives a fragment that opens question 3 already graded.
     */
    public static QuestionFragment newInstance(TestQuest question, int position, boolean isFinsh) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putInt("question_index", position);
        args.putBoolean("isFinsh", isFinsh);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Syncs the stored answer with the selection flags, then restyles the four options. earnScore
     * separates a user tap from a plain redraw. With it on, a running test reports a score and the
     * answer to the activity. A graded view then plays its animations instead of jumping to their
     * last frame.
     */
    public void showResult(boolean earnScore) {

        // The answer stored is the option's text, not its letter. The later steps find the chosen
        // option again by comparing texts.
        if (selectedA || selectedB || selectedC || selectedD) {
            String answer = "";
            if (selectedA) {
                answer = question.getQuestion().getAnswer_a();
            }
            if (selectedB) {
                answer = question.getQuestion().getAnswer_b();
            }
            if (selectedC) {
                answer = question.getQuestion().getAnswer_c();
            }
            if (selectedD) {
                answer = question.getQuestion().getAnswer_d();
            }
            // This write always happens. For example, if a stored answer "x" matched no option
            // when onViewCreated ran, all four flags are false, so it is replaced here by "". From
            // this point on the user answer is a non-null string.
            question.setAnswer_user(answer);
        } else {
            question.setAnswer_user("");
        }

        // applyTransparentRipples returns at once while the test runs, so this branch only repeats
        // its own check.
        if (finished) {
            applyTransparentRipples();
        }

        if (!finished) {
            // Test still running: only mark the selected option

            if (earnScore) {
                // Each scoring call passes the fixed value 2. Tapping several options in a row
                // therefore reports once per tap.
                ProgressTracker.getInstance().addResult(2);
            }
            // Every option is reset to the neutral style before the new choice is highlighted.
            // Without this, the highlight from an earlier tap would remain next to the new one.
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

            successAnim1.setVisibility(View.GONE);
            failedAnim1.setVisibility(View.GONE);

            successAnim2.setVisibility(View.GONE);
            failedAnim2.setVisibility(View.GONE);

            successAnim3.setVisibility(View.GONE);
            failedAnim3.setVisibility(View.GONE);

            successAnim4.setVisibility(View.GONE);
            failedAnim4.setVisibility(View.GONE);

            // Options are matched by text equality. If two options have the same text, both get
            // the selected style. An empty answer matches no visible option, because options with
            // empty text are hidden.
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                number1Text.setBackgroundResource(R.drawable.circle_number_selected);
                number1Text.setTextColor(getContext().getColor(R.color.white));

                option1Text.setTextColor(getContext().getColor(R.color.white));
                option1Text.setBackgroundResource(R.drawable.border_textview_select);
            }
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                number2Text.setBackgroundResource(R.drawable.circle_number_selected);
                number2Text.setTextColor(getContext().getColor(R.color.white));

                option2Text.setTextColor(getContext().getColor(R.color.white));
                option2Text.setBackgroundResource(R.drawable.border_textview_select);
            }
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                number3Text.setBackgroundResource(R.drawable.circle_number_selected);
                number3Text.setTextColor(getContext().getColor(R.color.white));

                option3Text.setTextColor(getContext().getColor(R.color.white));
                option3Text.setBackgroundResource(R.drawable.border_textview_select);
            }

            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                number4Text.setBackgroundResource(R.drawable.circle_number_selected);
                number4Text.setTextColor(getContext().getColor(R.color.white));

                option4Text.setTextColor(getContext().getColor(R.color.white));
                option4Text.setBackgroundResource(R.drawable.border_textview_select);
            }


            // While the test runs, the hint stays hidden even if onViewCreated has filled
            // hintText.
            hintLayout.setVisibility(View.GONE);

            // Only a tap reaches this call. The redraw from onViewCreated passes false, so opening
            // a page never reports an answer.
            if (earnScore)
                ((TestHardActivity) getActivity()).updateAnswer(question, questionIndex);

        } else {
            // Test finished: show the correct answer and mark the user's choice. A question with
            // its own explanation keeps the one set in onViewCreated.
            if (question.getQuestion().getExplain() == null || question.getQuestion().getExplain().isEmpty()) {
                // This is the fallback when the question has no explanation of its own. For
                // example, a user answer "went" with correct answer "gone" gives the two lines
                // "Your answer is: went" and "The correct answer is: gone". An unanswered question
                // shows an empty first answer.
                explainText.setText("Your answer is: " + question.getAnswer_user() + "\n"
                        + "The correct answer is: " + question.getQuestion().getAnswer_correct());
            }
            explainLayout.setVisibility(View.VISIBLE);

            // The hint is checked again here because the running branch hid hintLayout. A question
            // without a hint keeps it hidden.
            if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
                hintText.setText(question.getQuestion().getHint());
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                hintLayout.setVisibility(View.GONE);
            }


            resultLayout.setVisibility(View.VISIBLE);


            // There are three graded cases: a non-empty correct answer, no answer, and a wrong
            // answer. The user answer was just set by this method, so its null test never fails
            // here.
            if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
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

                successAnim1.setVisibility(View.GONE);
                failedAnim1.setVisibility(View.GONE);

                successAnim2.setVisibility(View.GONE);
                failedAnim2.setVisibility(View.GONE);

                successAnim3.setVisibility(View.GONE);
                failedAnim3.setVisibility(View.GONE);

                successAnim4.setVisibility(View.GONE);
                failedAnim4.setVisibility(View.GONE);

                // Scoring calls play the success animation at double speed. Otherwise
                // setProgress(1f) shows the final frame without motion. Taps return early once the
                // test is finished, so calls from this class reach this branch with earnScore
                // false.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    if (earnScore) {
                        successAnim1.setVisibility(View.VISIBLE);
                        successAnim1.setSpeed(2f);
                        successAnim1.playAnimation();
                    } else {
                        successAnim1.setVisibility(View.VISIBLE);
                        successAnim1.setProgress(1f);
                    }

                    number1Text.setBackgroundResource(R.drawable.circle_number_done);
                    number1Text.setTextColor(getContext().getColor(R.color.white));

                    option1Text.setTextColor(getContext().getColor(R.color.white));
                    option1Text.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    if (earnScore) {
                        successAnim2.setVisibility(View.VISIBLE);
                        successAnim2.setSpeed(2f);
                        successAnim2.playAnimation();
                    } else {
                        successAnim2.setVisibility(View.VISIBLE);
                        successAnim2.setProgress(1f);
                    }

                    number2Text.setBackgroundResource(R.drawable.circle_number_done);
                    number2Text.setTextColor(getContext().getColor(R.color.white));

                    option2Text.setTextColor(getContext().getColor(R.color.white));
                    option2Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    if (earnScore) {
                        successAnim3.setVisibility(View.VISIBLE);
                        successAnim3.setSpeed(2f);
                        successAnim3.playAnimation();
                    } else {
                        successAnim3.setVisibility(View.VISIBLE);
                        successAnim3.setProgress(1f);
                    }

                    number3Text.setBackgroundResource(R.drawable.circle_number_done);
                    number3Text.setTextColor(getContext().getColor(R.color.white));

                    option3Text.setTextColor(getContext().getColor(R.color.white));
                    option3Text.setBackgroundResource(R.drawable.border_textview_done);
                }


                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    if (earnScore) {
                        successAnim4.setVisibility(View.VISIBLE);
                        successAnim4.setSpeed(2f);
                        successAnim4.playAnimation();
                    } else {
                        successAnim4.setVisibility(View.VISIBLE);
                        successAnim4.setProgress(1f);
                    }

                    option4Text.setTextColor(getContext().getColor(R.color.white));
                    option4Text.setBackgroundResource(R.drawable.border_textview_done);

                    number4Text.setBackgroundResource(R.drawable.circle_number_done);
                    number4Text.setTextColor(getContext().getColor(R.color.white));

                }

            } else if (question.getAnswer_user() == null || question.getAnswer_user().isEmpty()) {

                // With no answer, only the option whose text equals the correct answer gets the
                // done style. Badges and animations are not reset here; onViewCreated has already
                // hidden the animations before its showResult call.
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_a())) {
                    option1Text.setTextColor(getContext().getColor(R.color.white));
                    option1Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_b())) {
                    option2Text.setTextColor(getContext().getColor(R.color.white));
                    option2Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_c())) {
                    option3Text.setTextColor(getContext().getColor(R.color.white));
                    option3Text.setBackgroundResource(R.drawable.border_textview_done);
                }


                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_d())) {
                    option4Text.setTextColor(getContext().getColor(R.color.white));
                    option4Text.setBackgroundResource(R.drawable.border_textview_done);
                }

            } else {
                // For a wrong answer the neutral reset comes first. Then the correct option is
                // marked done and the user's option is marked failed. Those two are different
                // options, because the user's text is not equal to the correct answer.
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

                successAnim1.setVisibility(View.GONE);
                failedAnim1.setVisibility(View.GONE);

                successAnim2.setVisibility(View.GONE);
                failedAnim2.setVisibility(View.GONE);

                successAnim3.setVisibility(View.GONE);
                failedAnim3.setVisibility(View.GONE);

                successAnim4.setVisibility(View.GONE);
                failedAnim4.setVisibility(View.GONE);

                // The correct option only gets the done style on its text. Its number badge stays
                // neutral, unlike the correct-answer case, where the badge also turns done.
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_a())) {
                    option1Text.setTextColor(getContext().getColor(R.color.white));
                    option1Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_b())) {
                    option2Text.setTextColor(getContext().getColor(R.color.white));
                    option2Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_c())) {
                    option3Text.setTextColor(getContext().getColor(R.color.white));
                    option3Text.setBackgroundResource(R.drawable.border_textview_done);
                }


                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_d())) {
                    option4Text.setTextColor(getContext().getColor(R.color.white));
                    option4Text.setBackgroundResource(R.drawable.border_textview_done);
                }

                // The user's wrong choice gets the failed text style, the red badge and the failed
                // animation. The animation either plays at double speed or jumps to its last
                // frame, following the same earnScore rule as the success branch.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    if (earnScore) {
                        failedAnim1.setVisibility(View.VISIBLE);
                        failedAnim1.setSpeed(2f);
                        failedAnim1.playAnimation();
                    } else {
                        failedAnim1.setVisibility(View.VISIBLE);
                        failedAnim1.setProgress(1f);
                    }

                    option1Text.setTextColor(getContext().getColor(R.color.white));
                    option1Text.setBackgroundResource(R.drawable.border_textview_failed);

                    number1Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number1Text.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    if (earnScore) {
                        failedAnim2.setVisibility(View.VISIBLE);
                        failedAnim2.setSpeed(2f);
                        failedAnim2.playAnimation();
                    } else {
                        failedAnim2.setVisibility(View.VISIBLE);
                        failedAnim2.setProgress(1f);
                    }

                    option2Text.setTextColor(getContext().getColor(R.color.white));
                    option2Text.setBackgroundResource(R.drawable.border_textview_failed);

                    number2Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number2Text.setTextColor(getContext().getColor(R.color.white));
                }

                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    if (earnScore) {
                        failedAnim3.setVisibility(View.VISIBLE);
                        failedAnim3.setSpeed(2f);
                        failedAnim3.playAnimation();
                    } else {
                        failedAnim3.setVisibility(View.VISIBLE);
                        failedAnim3.setProgress(1f);
                    }

                    option3Text.setTextColor(getContext().getColor(R.color.white));
                    option3Text.setBackgroundResource(R.drawable.border_textview_failed);

                    number3Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number3Text.setTextColor(getContext().getColor(R.color.white));
                }


                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    if (earnScore) {
                        failedAnim4.setVisibility(View.VISIBLE);
                        failedAnim4.setSpeed(2f);
                        failedAnim4.playAnimation();
                    } else {
                        failedAnim4.setVisibility(View.VISIBLE);
                        failedAnim4.setProgress(1f);
                    }

                    option4Text.setTextColor(getContext().getColor(R.color.white));
                    option4Text.setBackgroundResource(R.drawable.border_textview_failed);

                    number4Text.setBackgroundResource(R.drawable.circle_number_selected_red);
                    number4Text.setTextColor(getContext().getColor(R.color.white));
                }
            }
        }
    }


    /**
     * getArguments() returns null when no arguments were set, so the fragment must be created
     * through newInstance. Otherwise these reads throw. The values are read here, before any view
     * exists, so that onCreateView can already branch on finished.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        question = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");
        finished = getArguments().getBoolean("isFinsh");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view fields are bound here. showResult and applyTransparentRipples use them, so
        // those methods must not be called before this runs.
        rootView = inflater.inflate(R.layout.fragment_test, container, false);

        // The layout ids bound here must exist in fragment_test, or findViewById returns null and
        // the first use of the field throws.
        titleText = (CustomTextView) rootView.findViewById(R.id.textViewTitle);

        hintLayout = rootView.findViewById(R.id.lnHint);
        explainLayout = rootView.findViewById(R.id.lnExplain);
        explainText = rootView.findViewById(R.id.txExplain);
        showExplainButton = rootView.findViewById(R.id.btn_show_explan);

        questionImage = (ImageView) rootView.findViewById(R.id.imgQuestion);
        option1Text = (CustomTextView) rootView.findViewById(R.id.textOption1);
        option2Text = (CustomTextView) rootView.findViewById(R.id.textOption2);
        option3Text = (CustomTextView) rootView.findViewById(R.id.textOption3);
        option4Text = (CustomTextView) rootView.findViewById(R.id.textOption4);
        option1Layout = (RelativeLayout) rootView.findViewById(R.id.rltView1);
        option2Layout = (RelativeLayout) rootView.findViewById(R.id.rltView2);
        option3Layout = (RelativeLayout) rootView.findViewById(R.id.rltView3);
        option4Layout = (RelativeLayout) rootView.findViewById(R.id.rltView4);

        number1Text = (CustomTextView) rootView.findViewById(R.id.tvNumber1);
        number2Text = (CustomTextView) rootView.findViewById(R.id.tvNumber2);
        number3Text = (CustomTextView) rootView.findViewById(R.id.tvNumber3);
        number4Text = (CustomTextView) rootView.findViewById(R.id.tvNumber4);

        successAnim1 = (LottieAnimationView) rootView.findViewById(R.id.animView1_success);
        failedAnim1 = (LottieAnimationView) rootView.findViewById(R.id.animView1_failed);

        successAnim2 = (LottieAnimationView) rootView.findViewById(R.id.animView2_success);
        failedAnim2 = (LottieAnimationView) rootView.findViewById(R.id.animView2_failed);

        successAnim3 = (LottieAnimationView) rootView.findViewById(R.id.animView3_success);
        failedAnim3 = (LottieAnimationView) rootView.findViewById(R.id.animView3_failed);

        successAnim4 = (LottieAnimationView) rootView.findViewById(R.id.animView4_success);
        failedAnim4 = (LottieAnimationView) rootView.findViewById(R.id.animView4_failed);

        // The animation views are hidden right after binding. This keeps anything from the
        // layout's own state from showing before showResult decides which to reveal.
        successAnim1.setVisibility(View.GONE);
        failedAnim1.setVisibility(View.GONE);

        successAnim2.setVisibility(View.GONE);
        failedAnim2.setVisibility(View.GONE);

        successAnim3.setVisibility(View.GONE);
        failedAnim3.setVisibility(View.GONE);

        successAnim4.setVisibility(View.GONE);
        failedAnim4.setVisibility(View.GONE);

        resultLayout = rootView.findViewById(R.id.lnResult);
        hintText = rootView.findViewById(R.id.txHint);

        // A graded page loads the medium native ad and hides the big container, while a running
        // test does the opposite. In both cases exactly one of the two ad containers is filled.
        if (finished) {
            AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(),
                    (LinearLayout) rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);

            AdmobNativeAdManager.getInstance().hideNativeAd((LinearLayout) rootView.findViewById(R.id.container_item_admob_native_ad_big_id));

        } else {
            AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(),
                    (LinearLayout) rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);

            AdmobNativeAdManager.getInstance().hideNativeAd((LinearLayout) rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
        }

        return rootView;
    }

    /**
     * The view fields are not cleared here. They keep pointing at the old views until onCreateView
     * binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Fills the question text, explanation, hint, image and options first, then derives the
     * selection flags from the stored answer. Only after that does it draw the state through
     * showResult(false) and attach the tap handlers. The flags must be set before that showResult
     * call, because it rebuilds the stored answer from them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Html.fromHtml with a flags argument exists only from API 24. Older devices use the
        // two-argument overload with the same image getter, so inline images in the question
        // resolve either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(),
                    Html.FROM_HTML_MODE_COMPACT,
                    new HtmlImageGetter(getActivity()),
                    null));
        } else {
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(),
                    new HtmlImageGetter(getActivity()),
                    null));
        }
        // An explanation written here is kept by showResult, which writes its fallback text only
        // when this field is null or empty.
        if (question.getQuestion().getExplain() != null && !question.getQuestion().getExplain().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(),
                        Html.FROM_HTML_MODE_COMPACT,
                        new HtmlImageGetter(getActivity()),
                        null));
            } else {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(),
                        new HtmlImageGetter(getActivity()),
                        null));
            }
        }
        if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
            hintText.setText(question.getQuestion().getHint());
        }
        // The image name is a path under the app's img_question asset folder. The fragment passes
        // the host activity to Glide as its lifecycle owner.
        if (question.getQuestion().getImage() != null && !question.getQuestion().getImage().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            Glide.with((TestHardActivity) getActivity()).load(Uri.parse("file:///android_asset/img_question/" + question.getQuestion().getImage())).into(questionImage);

        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Each option is filled and shown only when its text is non-empty. The visibility of each
        // one does not depend on the others, so the D-to-A order here has no effect.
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


        // A null stored answer leaves all four flags false. A stored answer equal to several
        // option texts sets several flags, and showResult then keeps the last of them.
        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
            selectedA = true;
        } else {
            selectedA = false;
        }

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
            selectedB = true;
        } else {
            selectedB = false;
        }

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
            selectedC = true;
        } else {
            selectedC = false;
        }

        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
            selectedD = true;
        } else {
            selectedD = false;
        }

        // These animation views are already hidden in onCreateView. Hiding them again is harmless
        // and keeps the start state fixed before the redraw.
        successAnim1.setVisibility(View.GONE);
        failedAnim1.setVisibility(View.GONE);

        successAnim2.setVisibility(View.GONE);
        failedAnim2.setVisibility(View.GONE);

        successAnim3.setVisibility(View.GONE);
        failedAnim3.setVisibility(View.GONE);

        successAnim4.setVisibility(View.GONE);
        failedAnim4.setVisibility(View.GONE);

        // The redraw passes false, so it adds no score and does not call updateAnswer. Graded
        // animations appear at their final frame.
        showResult(false);

        // For a running test this returns without changes. For a finished test it repeats what
        // showResult has just done.
        applyTransparentRipples();


        // The four tap handlers differ only in which flag they set and which text view bounces.
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Options cannot be changed in review mode or after the test is finished
                if (getActivity() != null && ((TestHardActivity) getActivity()).getAction() != null && ((TestHardActivity) getActivity()).getAction().equals("review")) {
                    return;
                }

                if (finished) {
                    return;
                }

                // Selecting one option clears the other three. This keeps the rule that showResult
                // sees at most one chosen option.
                selectedA = true;
                selectedB = false;
                selectedC = false;
                selectedD = false;

                // The 250 ms bounce only decorates the text, and its listener does nothing.
                // showResult runs right after playOn, without waiting for the animation to end.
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
                // Scoring on: this call reports to ProgressTracker and TestHardActivity on every
                // tap, including a repeated tap on the option already chosen.
                showResult(true);

            }
        });


        // Same guards and flow as option A, but it sets selectedB and bounces option2Text.
        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && ((TestHardActivity) getActivity()).getAction() != null && ((TestHardActivity) getActivity()).getAction().equals("review")) {
                    return;
                }
                if (finished) {
                    return;
                }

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
        });


        // Same guards and flow as option A, but it sets selectedC and bounces option3Text.
        option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null && ((TestHardActivity) getActivity()).getAction() != null && ((TestHardActivity) getActivity()).getAction().equals("review")) {
                    return;
                }
                if (finished) {
                    return;
                }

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
        });


        // Same guards and flow as option A, but it sets selectedD and bounces option4Text.
        option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null && ((TestHardActivity) getActivity()).getAction() != null && ((TestHardActivity) getActivity()).getAction().equals("review")) {
                    return;
                }
                if (finished) {
                    return;
                }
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
        });

        // The toggle only changes explainText and the button label. explainLayout itself is made
        // visible by the finished branch of showResult.
        showExplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only GONE counts as hidden. A text view in any other visibility state is hidden
                // on the first tap.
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
     * While the test is finished, each option layout's background is replaced with a ripple whose
     * color and background are both transparent. This removes the visible touch feedback on
     * options that no longer accept taps. getActivity() must be non-null, so it may only run while
     * the fragment is attached.
     */
    public void applyTransparentRipples() {

        if (!finished) return;

        // Each layout gets its own drawable instance because a drawable keeps one set of bounds
        // and one callback. A single instance shared by four views would be drawn with whichever
        // bounds were set last.
        RippleDrawable drawable = new RippleDrawable.Builder()
                .cornerRadius(0)
                .rippleAnimDuration(300)
                .rippleColor(getActivity().getColor(R.color.transparent))
                .backgroundColor(getActivity().getColor(R.color.transparent))
                .build();

        option1Layout.setBackgroundDrawable(drawable);


        RippleDrawable drawable2 = new RippleDrawable.Builder()
                .cornerRadius(0)
                .rippleAnimDuration(300)
                .rippleColor(getActivity().getColor(R.color.transparent))
                .backgroundColor(getActivity().getColor(R.color.transparent))
                .build();

        option2Layout.setBackgroundDrawable(drawable2);


        RippleDrawable drawable3 = new RippleDrawable.Builder()
                .cornerRadius(0)
                .rippleAnimDuration(300)
                .rippleColor(getActivity().getColor(R.color.transparent))
                .backgroundColor(getActivity().getColor(R.color.transparent))
                .build();

        option3Layout.setBackgroundDrawable(drawable3);


        RippleDrawable drawable4 = new RippleDrawable.Builder()
                .cornerRadius(0)
                .rippleAnimDuration(300)
                .rippleColor(getActivity().getColor(R.color.transparent))
                .backgroundColor(getActivity().getColor(R.color.transparent))
                .build();

        option4Layout.setBackgroundDrawable(drawable4);
    }
}
