/*
 * Shows one multiple-choice practice question with up to four text options, stores the tapped
 * option in the PracticeQuest, and restyles the options, Lottie marks, explanation, hint, result
 * panel and ad containers to match. onCreate reads the arguments written by newInstance.
 * onCreateView binds the views and picks an ad container. onViewCreated fills the text, rebuilds
 * the selected flags from the saved answer, redraws without animation and only then attaches the
 * tap listeners. Taps set the four selected flags, and applyAnswer turns them into answer_user and
 * reports to the host PracticeHardActivity; with finished true, taps are ignored and the correct
 * option is shown beside the user's choice.
 */
package ui.practice;

import android.animation.Animator;
import android.net.Uri;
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
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.practice.PracticeHardActivity;
import com.rey.material.widget.RelativeLayout;

import com.daimajia.androidanimations.library.attention.BounceAnimator;
import ui.HtmlImageGetter;
import com.bumptech.glide.Glide;
import tracking.ProgressTracker;
import com.rey.material.drawable.RippleDrawable;

/**
 * Every field below is filled either from the arguments Bundle in onCreate or from the inflated
 * layout in onCreateView, so none of them is usable before both have run.
 */
public class PracticeQuestionFragment extends Fragment {
    /**
     * The question being shown. applyAnswer overwrites its answer_user on every call and passes it
     * to the host's updateAnswer and playPracticeAnswer, and every styling branch compares
     * answer_user with the option texts.
     */
    private PracticeQuest question;
    /**
     * Handed back together with the question in updateAnswer; this class stores it but never uses
     * it for any lookup of its own.
     */
    private int questionIndex;
    /**
     * explainText holds either the HTML explanation or, when that is missing, a plain summary that
     * applyAnswer writes. showExplainButton toggles explainText's visibility and swaps its own
     * label to match.
     */
    private CustomTextView titleText, hintText, explainText, showExplainButton;
    private ImageView questionImage;
    /**
     * Tappable rows for options A to D. A row is GONE when its option text is null or empty, and
     * applyOptionBackgrounds replaces their backgrounds.
     */
    private RelativeLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
    /**
     * Index 1 to 4 maps to option A to D. numberText is the circle beside each option and
     * optionText is its label; applyAnswer gives both the circle_number / border_textview
     * drawables, their _done forms, or the red and failed forms.
     */
    private CustomTextView numberText1, numberText2, numberText3, numberText4;
    private CustomTextView optionText1, optionText2, optionText3, optionText4;
    /**
     * One success mark and one failed mark per option. Each starts GONE, and applyAnswer makes
     * visible only the marks of rows whose option text equals answer_user: it plays them on a tap,
     * or jumps to their last frame on a redraw.
     */
    private LottieAnimationView successView1, failedView1, successView2, failedView2, successView3, failedView3, successView4, failedView4;
    /**
     * In practice mode explainLayout and resultLayout open only after a correct answer; in review
     * mode they open for every question. hintLayout opens with them only when the question has a
     * hint.
     */
    private LinearLayout explainLayout, resultLayout, hintLayout;

    /**
     * Which option the user has chosen. A tap makes exactly one flag true, while onViewCreated
     * sets each flag by comparing the saved answer with that option's text.
     */
    private boolean selectedA, selectedB, selectedC, selectedD;

    /**
     * The inflated root, kept so that applyAnswer can still look up the two ad containers after
     * onCreateView has returned.
     */
    private View rootView;

    /**
     * Used when the system recreates the fragment; all state then comes back from the arguments
     * Bundle, not from constructor parameters.
     */
    public PracticeQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Review mode, read from the isFinsh argument. When true, every option listener returns at
     * once, and applyAnswer takes its review branch, which never calls ProgressTracker,
     * requestRatingPrompt or updateAnswer.
     */
    private boolean finished = false;

    /**
     * Puts all state into the arguments Bundle, which Android keeps and hands back when it
     * recreates the fragment. The keys question, question_index and isFinsh must match the keys
     * read in onCreate, so renaming one means changing both places.
     */
    public static PracticeQuestionFragment newInstance(PracticeQuest question, int questionIndex, boolean isFinsh) {
        //init parameter
        PracticeQuestionFragment fragment = new PracticeQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putInt("question_index", questionIndex);
        args.putBoolean("isFinsh", isFinsh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null unless setArguments was called, so the fragment has to be
        // created through newInstance. The three reads use the same keys that newInstance wrote.
        question = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");
        finished = getArguments().getBoolean("isFinsh");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        rootView = view;
        //Init view
        titleText = view.findViewById(R.id.textViewTitle);

        hintLayout = view.findViewById(R.id.lnHint);

        explainLayout = view.findViewById(R.id.lnExplain);
        explainText = view.findViewById(R.id.txExplain);
        showExplainButton = view.findViewById(R.id.btn_show_explan);
        questionImage = view.findViewById(R.id.imgQuestion);

        optionText1 = view.findViewById(R.id.textOption1);
        optionText2 = view.findViewById(R.id.textOption2);
        optionText3 = view.findViewById(R.id.textOption3);
        optionText4 = view.findViewById(R.id.textOption4);

        optionLayout1 = view.findViewById(R.id.rltView1);
        optionLayout2 = view.findViewById(R.id.rltView2);
        optionLayout3 = view.findViewById(R.id.rltView3);
        optionLayout4 = view.findViewById(R.id.rltView4);

        numberText1 = view.findViewById(R.id.tvNumber1);
        numberText2 = view.findViewById(R.id.tvNumber2);
        numberText3 = view.findViewById(R.id.tvNumber3);
        numberText4 = view.findViewById(R.id.tvNumber4);

        //animation
        successView1 = view.findViewById(R.id.animView1_success);
        failedView1 = view.findViewById(R.id.animView1_failed);
        successView2 = view.findViewById(R.id.animView2_success);
        failedView2 = view.findViewById(R.id.animView2_failed);
        successView3 = view.findViewById(R.id.animView3_success);
        failedView3 = view.findViewById(R.id.animView3_failed);
        successView4 = view.findViewById(R.id.animView4_success);
        failedView4 = view.findViewById(R.id.animView4_failed);
        // All eight marks start hidden, so none shows before applyAnswer decides from the saved
        // answer which mark, if any, to reveal.
        successView1.setVisibility(View.GONE);
        failedView1.setVisibility(View.GONE);
        successView2.setVisibility(View.GONE);
        failedView2.setVisibility(View.GONE);
        successView3.setVisibility(View.GONE);
        failedView3.setVisibility(View.GONE);
        successView4.setVisibility(View.GONE);
        failedView4.setVisibility(View.GONE);

        // The visibility of resultLayout and hintLayout is left as the layout defines it here;
        // applyAnswer sets both from the answer later.
        resultLayout = view.findViewById(R.id.lnResult);

        hintText = view.findViewById(R.id.txHint);

        // admob ads
        if (finished) {
            // Ad choice depends on state. In review mode, a saved non-empty answer loads the
            // medium ad and hides the big one, and no answer does the reverse. Outside review
            // mode, the else-if below loads the medium ad only when the saved answer equals
            // answer_correct; a wrong or missing answer falls through to the last branch.
            if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty()) {
                //show ads medium
                AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);
                //hide ads large
                AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_big_id));
            } else {
                //show ads large
                AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);
                //hide ads medium
                AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
            }
        } else if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
            //show ads medium
            AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);
            //hide ads large
            AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_big_id));
        } else {
            // The big ad is loaded and the medium one hidden only while the big container is GONE.
            // If the big container is already visible, no call is made at all, so the ads on
            // screen stay as they are.
            if (rootView.findViewById(R.id.container_item_admob_native_ad_big_id).getVisibility() == View.GONE) {
                //show ads large
                AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);
                //hide ads medium
                AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
            }

        }
        return view;
    }

    /**
     * Only defers to Fragment. The view fields keep their references until the next onCreateView
     * binds new views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Runs after onCreateView, so all view fields are bound. The order matters: content first,
     * then the selected flags from the saved answer, then a silent applyAnswer, and only then the
     * listeners, so taps are handled only once the restored state is drawn.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //show title
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Html.fromHtml with mode flags exists from API 24 (N); older devices use the
            // three-argument overload. HtmlImageGetter supplies the drawables for img tags in the
            // question HTML.
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(), Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(getActivity()), null));
        } else {
            titleText.setText(Html.fromHtml(question.getQuestion().getQuestion(), new HtmlImageGetter(getActivity()), null));
        }
        //show explain
        if (question.getQuestion().getExplain() != null && !question.getQuestion().getExplain().isEmpty()) {
            // The explanation gets the same HTML handling as the title. When it is null or empty,
            // explainText is left untouched here, and applyAnswer writes a plain answer summary
            // into it instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(), Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(getActivity()), null));
            } else {
                explainText.setText(Html.fromHtml(question.getQuestion().getExplain(), new HtmlImageGetter(getActivity()), null));
            }
        }
        //show hint
        if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
            // Only the text is set here; applyAnswer decides whether hintLayout shows and sets the
            // same text again.
            hintText.setText(question.getQuestion().getHint());
        }
        //show question image
        if (question.getQuestion().getImage() != null && !question.getQuestion().getImage().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            Glide.with((PracticeHardActivity) getActivity()).load(Uri.parse("file:///android_asset/img_question/" + question.getQuestion().getImage())).into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }
        //show option
        if (question.getQuestion().getAnswer_d() != null && !question.getQuestion().getAnswer_d().isEmpty()) {
            // Rows are filled from D down to A, and any option with null or empty text is hidden.
            // For example, a question with only answer_a and answer_b shows two rows, and a GONE
            // row 3 or 4 receives no taps.
            optionText4.setText(question.getQuestion().getAnswer_d());
            optionLayout4.setVisibility(View.VISIBLE);
        } else {
            optionLayout4.setVisibility(View.GONE);
        }
        if (question.getQuestion().getAnswer_c() != null && !question.getQuestion().getAnswer_c().isEmpty()) {
            optionText3.setText(question.getQuestion().getAnswer_c());
            optionLayout3.setVisibility(View.VISIBLE);
        } else {
            optionLayout3.setVisibility(View.GONE);
        }
        if (question.getQuestion().getAnswer_b() != null && !question.getQuestion().getAnswer_b().isEmpty()) {
            optionText2.setText(question.getQuestion().getAnswer_b());
            optionLayout2.setVisibility(View.VISIBLE);
        } else {
            optionLayout2.setVisibility(View.GONE);
        }
        if (question.getQuestion().getAnswer_a() != null && !question.getQuestion().getAnswer_a().isEmpty()) {
            optionText1.setText(question.getQuestion().getAnswer_a());
            optionLayout1.setVisibility(View.VISIBLE);
        } else {
            optionLayout1.setVisibility(View.GONE);
        }

        //show the answer selected
        if (question.getAnswer_user() != null && question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
            // Each flag is true when the saved answer equals that option's text, so the selection
            // is matched by text, not by position, and a null answer leaves all four flags false.
            // If two options shared the same text, both flags would be set, and applyAnswer would
            // still write back that same text.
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
        //remove animation
        successView1.setVisibility(View.GONE);
        // Reset again before the silent redraw, because applyAnswer turns marks on only for a
        // matching option and hides nothing when no answer is saved.
        failedView1.setVisibility(View.GONE);
        successView2.setVisibility(View.GONE);
        failedView2.setVisibility(View.GONE);
        successView3.setVisibility(View.GONE);
        failedView3.setVisibility(View.GONE);
        successView4.setVisibility(View.GONE);
        failedView4.setVisibility(View.GONE);
        //show the saved answer without animation
        applyAnswer(false);
        //change background when select answer
        applyOptionBackgrounds();
        // Every option listener follows the same pattern. It ignores taps in review mode, makes
        // this option the only selected one, bounces its label for 250 ms and calls
        // applyAnswer(true). A second tap on an already answered question runs the whole tap path
        // again, so ProgressTracker gets another result and updateAnswer is called again.
        optionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finished) {
                    return;
                }
                selectedA = true;
                selectedB = false;
                selectedC = false;
                selectedD = false;
                // The listener callbacks are all empty, so applyAnswer runs right after the bounce
                // starts, not when it ends.
                YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(optionText1);
                // The flags were changed first, so applyAnswer reads this tap's choice and writes
                // answer_a into the question.
                applyAnswer(true);
            }
        });
        optionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finished) {
                    return;
                }
                // Only B is left true, so applyAnswer, where later flags override earlier ones,
                // writes answer_b.
                selectedB = true;
                selectedA = false;
                selectedC = false;
                selectedD = false;
                YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(optionText2);
                applyAnswer(true);
            }
        });
        optionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finished) {
                    return;
                }
                // Only C is left true, so applyAnswer writes answer_c; the bounce plays on
                // optionText3.
                selectedC = true;
                selectedD = false;
                selectedA = false;
                selectedB = false;
                YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(optionText3);
                applyAnswer(true);
            }
        });
        optionLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finished) {
                    return;
                }
                // Only D is left true, so applyAnswer writes answer_d; the bounce plays on
                // optionText4.
                selectedD = true;
                selectedB = false;
                selectedA = false;
                selectedC = false;
                YoYo.with(new BounceAnimator()).duration(250).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(optionText4);
                applyAnswer(true);
            }
        });

        // Toggles only explainText and the button label. The surrounding explainLayout is opened
        // and closed by applyAnswer, so the toggle is seen only while that layout is visible.
        showExplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility of explainText is the only toggle state, and the label is
                // picked from the new visibility on each press.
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
     * Turns the four selected flags into question's answer_user, then restyles the options. With
     * anim true this is a fresh tap: it counts a rating-prompt tap, adds a result to ProgressTracker,
     * may play audio, plays the Lottie animations and calls updateAnswer. With anim false it only
     * redraws the state already held in question, so restoring a view never counts a result twice.
     */
    public void applyAnswer(boolean anim) {
        //set answer user
        if (!selectedA && !selectedB && !selectedC && !selectedD) {
            // No selection is stored as an empty string, not null, and every check below treats
            // the empty string as unanswered.
            question.setAnswer_user("");
        } else {
            // The flags are read from A to D, and each later match overwrites answer, so when
            // several are true the last one wins. For example, selectedB and selectedD both true
            // give answer_d.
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
            question.setAnswer_user(answer);
        }
        //admob
        if (anim) {
            // On a tap, a correct answer switches to the medium ad. Otherwise the big ad is loaded
            // only if its container is still GONE, the same rule onCreateView uses.
            if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
                //show ads medium
                AdmobNativeAdManager.getInstance().loadNativeMedium(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_medium_id), false);
                //hide ads large
                AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_big_id));
            } else {
                if (rootView.findViewById(R.id.container_item_admob_native_ad_big_id).getVisibility() == View.GONE) {
                    //show ads large
                    AdmobNativeAdManager.getInstance().loadNativeBig(getActivity(), rootView.findViewById(R.id.container_item_admob_native_ad_big_id), false);
                    //hide ads medium
                    AdmobNativeAdManager.getInstance().hideNativeAd(rootView.findViewById(R.id.container_item_admob_native_ad_medium_id));
                }
            }
        }
        // In review mode the row backgrounds are refreshed on every call; outside review mode this
        // happens only on a tap, further down.
        if (finished) {
            //change options background
            applyOptionBackgrounds();
        }
        //set correct and incorrect choice
        if (!finished) {
            // The tap counts toward the rating prompt before the result is scored, and only on a
            // tap, never on a restore.
            if (anim) {
                ((PracticeHardActivity) getActivity()).requestRatingPrompt();
                // Runs after the rating prompt and before scoring. It changes the row backgrounds
                // only when answer_user equals answer_correct.
                applyOptionBackgrounds();
            }

            // Correct answer outside review mode: reset every option, mark the chosen one with its
            // success animation and done drawables, then open the explanation, hint and result
            // panels.
            if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
                if (anim) {
                    // A correct tap passes 0 to addResult, and a wrong tap passes 1 in the next
                    // branch; a redraw with anim false adds nothing.
                    ProgressTracker.getInstance().addResult(0);
                    // The answer audio plays only when the activity has audio on. The answer itself
                    // is saved by updateAnswer below.
                    if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && ((PracticeHardActivity) getActivity()).isAudioActive()) {
                        ((PracticeHardActivity) getActivity()).playPracticeAnswer(question);
                    }
                }

                //set text color and background
                numberText1.setBackgroundResource(R.drawable.circle_number);
                // All four options are reset to the neutral drawables before anything is
                // highlighted, because an earlier tap may have left another option styled as
                // chosen.
                numberText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setBackgroundResource(R.drawable.border_textview);
                numberText2.setBackgroundResource(R.drawable.circle_number);
                numberText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setBackgroundResource(R.drawable.border_textview);
                numberText3.setBackgroundResource(R.drawable.circle_number);
                numberText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setBackgroundResource(R.drawable.border_textview);
                numberText4.setBackgroundResource(R.drawable.circle_number);
                numberText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setBackgroundResource(R.drawable.border_textview);

                //hidden animations
                successView1.setVisibility(View.GONE);
                // Every mark is hidden as well, so a mark from a previous choice does not stay on
                // screen next to the new one.
                failedView1.setVisibility(View.GONE);
                successView2.setVisibility(View.GONE);
                failedView2.setVisibility(View.GONE);
                successView3.setVisibility(View.GONE);
                failedView3.setVisibility(View.GONE);
                successView4.setVisibility(View.GONE);
                failedView4.setVisibility(View.GONE);

                // The chosen row is found by comparing answer_user with each option's text; more
                // than one row matches only if two options share that text.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    //right answer
                    if (anim) {
                        // On a tap the animation plays at double speed. On a redraw,
                        // setProgress(1) jumps straight to the last frame, so the mark appears
                        // without motion.
                        successView1.setVisibility(View.VISIBLE);
                        successView1.setSpeed(2);
                        successView1.playAnimation();
                    } else {
                        successView1.setVisibility(View.VISIBLE);
                        successView1.setProgress(1);
                    }
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_done);
                    numberText1.setBackgroundResource(R.drawable.circle_number_done);
                    numberText1.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    //right answer
                    if (anim) {
                        successView2.setVisibility(View.VISIBLE);
                        successView2.setSpeed(2);
                        successView2.playAnimation();
                    } else {
                        successView2.setVisibility(View.VISIBLE);
                        successView2.setProgress(1);
                    }
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_done);
                    numberText2.setBackgroundResource(R.drawable.circle_number_done);
                    numberText2.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    //right answer
                    if (anim) {
                        successView3.setVisibility(View.VISIBLE);
                        successView3.setSpeed(2);
                        successView3.playAnimation();
                    } else {
                        successView3.setVisibility(View.VISIBLE);
                        successView3.setProgress(1);
                    }
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_done);
                    numberText3.setBackgroundResource(R.drawable.circle_number_done);
                    numberText3.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    //right answer
                    if (anim) {
                        successView4.setVisibility(View.VISIBLE);
                        successView4.setSpeed(2);
                        successView4.playAnimation();
                    } else {
                        successView4.setVisibility(View.VISIBLE);
                        successView4.setProgress(1);
                    }
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_done);
                    numberText4.setBackgroundResource(R.drawable.circle_number_done);
                    numberText4.setTextColor(getContext().getColor(R.color.white));
                }
                // Without an HTML explanation from onViewCreated, a plain summary of the user's
                // answer and the correct answer takes its place.
                if (question.getQuestion().getExplain() == null || question.getQuestion().getExplain().isEmpty()) {
                    explainText.setText("Your answer is: " + question.getAnswer_user() + "\nThe correct answer is: " + question.getQuestion().getAnswer_correct());
                }
                // Outside review mode these panels open only here, after a correct answer; the
                // wrong-answer branch closes them again.
                explainLayout.setVisibility(View.VISIBLE);
                //show hint
                if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
                    hintText.setText(question.getQuestion().getHint());
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
                //show result
                resultLayout.setVisibility(View.VISIBLE);
            } else if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty()) {
                // Wrong, non-empty answer outside review mode. The chosen option gets its failed
                // mark and red drawables, the correct option is not revealed, and the explanation
                // and result panels are closed. An empty answer matches neither branch, so nothing
                // is restyled.
                if (anim) {
                    ProgressTracker.getInstance().addResult(1);
                    if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && ((PracticeHardActivity) getActivity()).isAudioActive()) {
                        ((PracticeHardActivity) getActivity()).playPracticeAnswer(question);
                    }
                }

                //set text color and background
                numberText1.setBackgroundResource(R.drawable.circle_number);
                // The same neutral reset as in the correct branch, so switching from a right
                // option to a wrong one clears the earlier highlight.
                numberText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setBackgroundResource(R.drawable.border_textview);
                numberText2.setBackgroundResource(R.drawable.circle_number);
                numberText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setBackgroundResource(R.drawable.border_textview);
                numberText3.setBackgroundResource(R.drawable.circle_number);
                numberText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setBackgroundResource(R.drawable.border_textview);
                numberText4.setBackgroundResource(R.drawable.circle_number);
                numberText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setBackgroundResource(R.drawable.border_textview);

                //hidden animations
                successView1.setVisibility(View.GONE);
                failedView1.setVisibility(View.GONE);
                successView2.setVisibility(View.GONE);
                failedView2.setVisibility(View.GONE);
                successView3.setVisibility(View.GONE);
                failedView3.setVisibility(View.GONE);
                successView4.setVisibility(View.GONE);
                failedView4.setVisibility(View.GONE);

                // Only the chosen row is marked. For example, with answer_b chosen and answer_c
                // correct, row 2 gets failedView2 and the red drawables, and row 3 stays neutral.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    //wrong answer
                    if (anim) {
                        failedView1.setVisibility(View.VISIBLE);
                        failedView1.setSpeed(2);
                        failedView1.playAnimation();
                    } else {
                        failedView1.setVisibility(View.VISIBLE);
                        failedView1.setProgress(1);
                    }
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText1.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText1.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    //wrong answer
                    if (anim) {
                        failedView2.setVisibility(View.VISIBLE);
                        failedView2.setSpeed(2);
                        failedView2.playAnimation();
                    } else {
                        failedView2.setVisibility(View.VISIBLE);
                        failedView2.setProgress(1);
                    }
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText2.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText2.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    //wrong answer
                    if (anim) {
                        failedView3.setVisibility(View.VISIBLE);
                        failedView3.setSpeed(2);
                        failedView3.playAnimation();
                    } else {
                        failedView3.setVisibility(View.VISIBLE);
                        failedView3.setProgress(1);
                    }
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText3.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText3.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    //wrong answer
                    if (anim) {
                        failedView4.setVisibility(View.VISIBLE);
                        failedView4.setSpeed(2);
                        failedView4.playAnimation();
                    } else {
                        failedView4.setVisibility(View.VISIBLE);
                        failedView4.setProgress(1);
                    }
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText4.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText4.setTextColor(getContext().getColor(R.color.white));
                }
                // hide explain
                explainLayout.setVisibility(View.GONE);
                //hide result
                resultLayout.setVisibility(View.GONE);
            }

            // Reached for right and wrong answers alike, after all styling, so the host receives
            // the question carrying the new answer_user together with questionIndex.
            if (anim) {
                ((PracticeHardActivity) getActivity()).updateAnswer(question, questionIndex);
            }
        } else {
            //show all right answer
            if (question.getQuestion().getExplain() == null || question.getQuestion().getExplain().isEmpty()) {
                explainText.setText("Your answer is: " + question.getAnswer_user() + "\nThe correct answer is: " + question.getQuestion().getAnswer_correct());
            }
            // In review mode the explanation, hint and result panels open for every question,
            // answered or not, unlike the practice branches above.
            explainLayout.setVisibility(View.VISIBLE);
            //show hint
            if (question.getQuestion().getHint() != null && !question.getQuestion().getHint().isEmpty()) {
                hintText.setText(question.getQuestion().getHint());
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                hintLayout.setVisibility(View.GONE);
            }
            //show result
            resultLayout.setVisibility(View.VISIBLE);

            // Review with a correct answer is styled as in practice mode: a neutral reset, then
            // the done drawables and success mark on the chosen row, with no reporting.
            if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty() && question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
                //set text color and background
                numberText1.setBackgroundResource(R.drawable.circle_number);
                numberText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setBackgroundResource(R.drawable.border_textview);
                numberText2.setBackgroundResource(R.drawable.circle_number);
                numberText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setBackgroundResource(R.drawable.border_textview);
                numberText3.setBackgroundResource(R.drawable.circle_number);
                numberText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setBackgroundResource(R.drawable.border_textview);
                numberText4.setBackgroundResource(R.drawable.circle_number);
                numberText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setBackgroundResource(R.drawable.border_textview);

                //hidden animations
                successView1.setVisibility(View.GONE);
                failedView1.setVisibility(View.GONE);
                successView2.setVisibility(View.GONE);
                failedView2.setVisibility(View.GONE);
                successView3.setVisibility(View.GONE);
                failedView3.setVisibility(View.GONE);
                successView4.setVisibility(View.GONE);
                failedView4.setVisibility(View.GONE);

                // The option listeners return early in review mode, so in this class this branch
                // runs with anim false and shows marks at their last frame.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    //right answer
                    if (anim) {
                        successView1.setVisibility(View.VISIBLE);
                        successView1.setSpeed(2);
                        successView1.playAnimation();
                    } else {
                        successView1.setVisibility(View.VISIBLE);
                        successView1.setProgress(1);
                    }
                    numberText1.setBackgroundResource(R.drawable.circle_number_done);
                    numberText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    //right answer
                    if (anim) {
                        successView2.setVisibility(View.VISIBLE);
                        successView2.setSpeed(2);
                        successView2.playAnimation();
                    } else {
                        successView2.setVisibility(View.VISIBLE);
                        successView2.setProgress(1);
                    }
                    numberText2.setBackgroundResource(R.drawable.circle_number_done);
                    numberText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    //right answer
                    if (anim) {
                        successView3.setVisibility(View.VISIBLE);
                        successView3.setSpeed(2);
                        successView3.playAnimation();
                    } else {
                        successView3.setVisibility(View.VISIBLE);
                        successView3.setProgress(1);
                    }
                    numberText3.setBackgroundResource(R.drawable.circle_number_done);
                    numberText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    //right answer
                    if (anim) {
                        successView4.setVisibility(View.VISIBLE);
                        successView4.setSpeed(2);
                        successView4.playAnimation();
                    } else {
                        successView4.setVisibility(View.VISIBLE);
                        successView4.setProgress(1);
                    }
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_done);
                    numberText4.setBackgroundResource(R.drawable.circle_number_done);
                    numberText4.setTextColor(getContext().getColor(R.color.white));
                }
            } else if (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty()) {
                //set text color and background
                numberText1.setBackgroundResource(R.drawable.circle_number);
                // Review with a wrong answer starts from the same neutral reset. Then the correct
                // option's label takes the done style and the chosen option takes the red style
                // with its failed mark; the circle beside the correct option stays neutral.
                numberText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setTextColor(getContext().getColor(R.color.black));
                optionText1.setBackgroundResource(R.drawable.border_textview);
                numberText2.setBackgroundResource(R.drawable.circle_number);
                numberText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setTextColor(getContext().getColor(R.color.black));
                optionText2.setBackgroundResource(R.drawable.border_textview);
                numberText3.setBackgroundResource(R.drawable.circle_number);
                numberText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setTextColor(getContext().getColor(R.color.black));
                optionText3.setBackgroundResource(R.drawable.border_textview);
                numberText4.setBackgroundResource(R.drawable.circle_number);
                numberText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setTextColor(getContext().getColor(R.color.black));
                optionText4.setBackgroundResource(R.drawable.border_textview);

                //hidden animations
                successView1.setVisibility(View.GONE);
                failedView1.setVisibility(View.GONE);
                successView2.setVisibility(View.GONE);
                failedView2.setVisibility(View.GONE);
                successView3.setVisibility(View.GONE);
                failedView3.setVisibility(View.GONE);
                successView4.setVisibility(View.GONE);
                failedView4.setVisibility(View.GONE);

                // The correct row is found by text, the same way the chosen row is found below.
                // For example, with answer_a chosen and answer_c correct, row 3's label gets the
                // done style and row 1 turns red.
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_a())) {
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_b())) {
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_c())) {
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_d())) {
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_done);
                }

                // The failed mark follows the same rule as the success mark: it plays on a tap and
                // jumps to its end on a redraw.
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_a())) {
                    //wrong answer
                    if (anim) {
                        failedView1.setVisibility(View.VISIBLE);
                        failedView1.setSpeed(2);
                        failedView1.playAnimation();
                    } else {
                        failedView1.setVisibility(View.VISIBLE);
                        failedView1.setProgress(1);
                    }
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText1.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText1.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_b())) {
                    //wrong answer
                    if (anim) {
                        failedView2.setVisibility(View.VISIBLE);
                        failedView2.setSpeed(2);
                        failedView2.playAnimation();
                    } else {
                        failedView2.setVisibility(View.VISIBLE);
                        failedView2.setProgress(1);
                    }
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText2.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText2.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_c())) {
                    //wrong answer
                    if (anim) {
                        failedView3.setVisibility(View.VISIBLE);
                        failedView3.setSpeed(2);
                        failedView3.playAnimation();
                    } else {
                        failedView3.setVisibility(View.VISIBLE);
                        failedView3.setProgress(1);
                    }
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText3.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText3.setTextColor(getContext().getColor(R.color.white));
                }
                if (question.getAnswer_user().equals(question.getQuestion().getAnswer_d())) {
                    //wrong answer
                    if (anim) {
                        failedView4.setVisibility(View.VISIBLE);
                        failedView4.setSpeed(2);
                        failedView4.playAnimation();
                    } else {
                        failedView4.setVisibility(View.VISIBLE);
                        failedView4.setProgress(1);
                    }
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_failed);
                    numberText4.setBackgroundResource(R.drawable.circle_number_selected_red);
                    numberText4.setTextColor(getContext().getColor(R.color.white));
                }

            } else {
                // Review with no answer: only the correct option's label takes the done style. No
                // mark is shown and no reset is made, so the other rows keep the styling they
                // already have.
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_a())) {
                    optionText1.setTextColor(getContext().getColor(R.color.white));
                    optionText1.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_b())) {
                    optionText2.setTextColor(getContext().getColor(R.color.white));
                    optionText2.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_c())) {
                    optionText3.setTextColor(getContext().getColor(R.color.white));
                    optionText3.setBackgroundResource(R.drawable.border_textview_done);
                }
                if (question.getQuestion().getAnswer_correct().equals(question.getQuestion().getAnswer_d())) {
                    optionText4.setTextColor(getContext().getColor(R.color.white));
                    optionText4.setBackgroundResource(R.drawable.border_textview_done);
                }
            }

        }
    }

    /**
     * Once the answer is correct, gives each of the four rows a RippleDrawable with corner radius
     * 0, a 300 ms ripple, and transparent background and ripple colours. In any other state,
     * including a wrong answer, the rows keep their current backgrounds. Called from onViewCreated
     * after the silent redraw and from applyAnswer.
     */
    public void applyOptionBackgrounds() {
        // The outer check passes in review mode even without an answer, or outside review mode
        // once answer_user is non-empty; the inner check then requires the answer to be correct.
        if (finished || (question.getAnswer_user() != null && !question.getAnswer_user().isEmpty())) {
            if (question.getAnswer_user().equals(question.getQuestion().getAnswer_correct())) {
                // A new drawable is built for every row because a Drawable keeps per-view state
                // such as its bounds and callback, so one instance should not back several views.
                RippleDrawable drawable = new RippleDrawable.Builder().cornerRadius(0).rippleAnimDuration(300).backgroundColor(getActivity().getColor(R.color.transparent)).rippleColor(getActivity().getColor(R.color.transparent)).build();
                optionLayout1.setBackgroundDrawable(drawable);
                drawable = new RippleDrawable.Builder().cornerRadius(0).rippleAnimDuration(300).backgroundColor(getActivity().getColor(R.color.transparent)).rippleColor(getActivity().getColor(R.color.transparent)).build();
                optionLayout2.setBackgroundDrawable(drawable);
                drawable = new RippleDrawable.Builder().cornerRadius(0).rippleAnimDuration(300).backgroundColor(getActivity().getColor(R.color.transparent)).rippleColor(getActivity().getColor(R.color.transparent)).build();
                optionLayout3.setBackgroundDrawable(drawable);
                drawable = new RippleDrawable.Builder().cornerRadius(0).rippleAnimDuration(300).backgroundColor(getActivity().getColor(R.color.transparent)).rippleColor(getActivity().getColor(R.color.transparent)).build();
                optionLayout4.setBackgroundDrawable(drawable);
            }
        }

    }
}
