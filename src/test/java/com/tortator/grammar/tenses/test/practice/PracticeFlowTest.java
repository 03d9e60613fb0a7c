/*
 * Exercises the practice feature screen by screen under Robolectric, seeding progress in
 * EnglishDatabase and reading it back, so each check compares what the screens show with what is
 * stored. The static helpers advance the main looper by fixed spans after each action (200 ms
 * after opening, 700 ms after a tap or click) because the screens post their work. tap finds a
 * view by its visible text and climbs to the nearest clickable ancestor, and page picks the pager
 * fragment whose "question_index" argument matches the current item. The tests re-read practices
 * from the database after each action instead of reusing earlier objects, so every count seen is
 * the stored one.
 */
package com.tortator.grammar.tenses.test.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.learn.TopicActivity;
import com.tortator.grammar.tenses.test.main.HomeActivity;
import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import grammar.database.EnglishDatabase;
import spotlight.SpotlightView;
import util.AppPrefs;

/**
 * The practice screens as a user meets them: the list (Home's "Practice now"), a practice with
 * instant feedback, its result screen, and the rules their progress rests on. The static helpers
 * also serve the marked-questions test.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeFlowTest {
    /**
     * Writes and reads the same tables the activities use.
     */
    private final EnglishDatabase db = new EnglishDatabase(RuntimeEnvironment.getApplication());

    /**
     * Advances the main looper's clock and runs every task due in that span, including delayed
     * posts.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup() runs create through resume; the 200 ms idle lets work posted during start-up finish.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(200);
        return activity;
    }

    /** The next screen the activity started, after the main looper ran. */
    public static Intent next(Activity activity) {
        // Idling first means a start posted by a click or a delayed task has already happened
        // before it is read.
        idle(200);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Collects text in depth-first pre-order and skips views that are not shown, so hidden labels
     * never appear in the list.
     */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * Returns the first shown TextView whose text matches exactly, in the same pre-order as texts.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the shown text as a user would: on the nearest view that takes the click. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        // The text is used as the failure message, so a missing label is named in the error.
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // 700 ms lets the work the tap posts run before the next check.
        idle(700);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(700);
    }

    /** Runs the frames a drawer animation draws on a device (Robolectric draws none by itself). */
    public static void settle(DrawerLayout drawer) {
        // Worked: 40 frames of 16 ms is about 640 ms, and each computeScroll moves the drawer's
        // scroller one step.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    /** Presses the positive button of the dialog on top, returning its message. */
    public static String confirm() {
        // The latest dialog must be an AndroidX AlertDialog or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, since the click closes the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(700);
        return message;
    }

    /** The view of the pager page on screen. */
    public static View page(FragmentActivity activity) {
        // The pager keeps neighbouring pages alive, so several fragments have views and the right
        // one is found by its index argument.
        int current = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment with a view must carry arguments, or this line throws.
            if (fragment.getView() != null && fragment.getArguments().getInt("question_index") == current)
                return fragment.getView();
        }
        // Null when no live fragment holds the current item.
        return null;
    }

    public static String wrong(Question q) {
        // Picks option b when a is correct and option a otherwise, so the result differs from the
        // right answer as long as options a and b differ.
        return q.getAnswer_a().equals(q.getAnswer_correct()) ? q.getAnswer_b() : q.getAnswer_a();
    }

    private static Intent listIntent() {
        // Opens the list directly, without passing through Home.
        return new Intent(RuntimeEnvironment.getApplication(), ListPracticeHardActivity.class);
    }

    /** Opens a practice from its row of the list (in the tab of its level), as the user does. */
    private PracticeHardActivity openPractice(int tab, String name) {
        ListPracticeHardActivity list = open(ListPracticeHardActivity.class, listIntent());
        ((BottomNavigationView) list.findViewById(R.id.navigation)).setSelectedItemId(tab);
        idle(200);
        tap(list.getWindow().getDecorView(), name);
        // The practice is built from the intent the tapped row started.
        return open(PracticeHardActivity.class, next(list));
    }

    private void answer(Practice practice, String level, int index, boolean right) {
        // index is the question's position within this practice's list for the level; the answer
        // is stored without going through any screen.
        PracticeQuest quest = db.getPracticeQuestions(RuntimeEnvironment.getApplication(), practice, level).get(index);
        quest.setAnswer_user(right ? quest.getQuestion().getAnswer_correct() : wrong(quest.getQuestion()));
        db.updatePracticeAnswer(quest, level);
    }

    private static View spotlight(Activity activity) {
        // The spotlight is searched for only among the decor view's direct children.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof SpotlightView) return decor.getChildAt(i);
        return null;
    }

    /**
     * The four mark ids follow option order a, b, c, d, so option i uses mark i.
     */
    private static final int[] SUCCESS = {R.id.animView1_success, R.id.animView2_success, R.id.animView3_success, R.id.animView4_success};
    private static final int[] FAILED = {R.id.animView1_failed, R.id.animView2_failed, R.id.animView3_failed, R.id.animView4_failed};

    /** The right or wrong mark of the option with this text. */
    private static View option(View page, Question q, String answer, int[] marks) {
        String[] options = {q.getAnswer_a(), q.getAnswer_b(), q.getAnswer_c(), q.getAnswer_d()};
        // Null when no option has this exact text.
        for (int i = 0; i < 4; i++) if (options[i].equals(answer)) return page.findViewById(marks[i]);
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void practiceListShowsProgressOpensPracticesAndResets() {
        // One right answer on the second easy practice is enough to make its row show "Continue"
        // and "Do 1/20".
        answer(db.getPractices("easy").get(1), "easy", 0, true);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.practice_now);
        ListPracticeHardActivity list = open(ListPracticeHardActivity.class, next(home));
        View root = list.getWindow().getDecorView();
        ArrayList<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Continue") && shown.contains("Do 1/20") && shown.contains("Do Practice"));

        tap(root, "Tenses Practice 1");
        Intent intent = next(list);
        assertEquals(PracticeHardActivity.class.getName(), intent.getComponent().getClassName());
        // The first easy row passes practice id 1 and level "easy".
        assertEquals(1, ((Practice) intent.getExtras().getParcelable("practice")).getId());
        assertEquals("easy", intent.getStringExtra("level"));
        assertEquals(3, intent.getIntExtra("index_test_second", 0));

        ((BottomNavigationView) list.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_test);
        idle(200);
        tap(root, "Tenses Practice 2");
        intent = next(list);
        assertEquals(5, ((Practice) intent.getExtras().getParcelable("practice")).getId());
        assertEquals("hard", intent.getStringExtra("level"));

        click(list, R.id.btn_reset);
        confirm();
        // After the reset is confirmed, the seeded progress is gone from the database.
        assertEquals(0, db.getPractices("easy").get(1).getTotal_check());
        ((BottomNavigationView) list.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        idle(200);
        // Returning to the easy tab rebuilds its rows from the cleared data.
        assertFalse(texts(root).contains("Continue"));

        // the lesson screen's "Practice now" opens the list too
        Intent topics = new Intent(home, TopicActivity.class);
        // TopicActivity is given a "topics" list, here the first two topics from the database.
        topics.putParcelableArrayListExtra("topics", new ArrayList<>(db.getTopics().subList(0, 2)));
        TopicActivity topic = open(TopicActivity.class, topics);
        click(topic, R.id.practice_now);
        assertEquals(ListPracticeHardActivity.class.getName(), next(topic).getComponent().getClassName());
    }

    @Test
    public void practiceGivesInstantFeedbackAndKeepsItsGuidesDrawerAndBookmarks() {
        PracticeHardActivity screen = openPractice(R.id.navigation_home, "Tenses Practice 1");
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // first visit: the learn guide, whose OK is stored and opens the question drawer
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btn_ok).performClick();
        // Without these frames the drawer never finishes sliding and isDrawerOpen stays false.
        settle(drawer);
        assertTrue(AppPrefs.getBoolean("DIALOG_LEARN_GUIDE"));
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // Back while the drawer is open closes the drawer instead of leaving the screen.
        screen.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // The first easy practice's questions in page order, so index 0 is the page on screen.
        ArrayList<PracticeQuest> quests = db.getPracticeQuestions(screen, db.getPractices("easy").get(0), "easy");
        String right = quests.get(0).getQuestion().getAnswer_correct();
        View page = page(screen);
        tap(page, right);
        assertTrue(option(page, quests.get(0).getQuestion(), right, SUCCESS).isShown());
        assertTrue(page.findViewById(R.id.lnResult).isShown());
        // The explanation is built from the user's answer and the correct one, here the same text
        // twice.
        assertEquals("Your answer is: " + right + "\nThe correct answer is: " + right,
                ((TextView) page.findViewById(R.id.txExplain)).getText().toString());
        tap(page, screen.getString(R.string.show_explain_the_answer));
        assertTrue(page.findViewById(R.id.txExplain).isShown());
        tap(page, screen.getString(R.string.hidden_explain_the_answer));
        assertFalse(page.findViewById(R.id.txExplain).isShown());
        // The tap itself stored the answer.
        assertEquals(right, db.getPracticeQuestions(screen, db.getPractices("easy").get(0), "easy").get(0).getAnswer_user());

        // the first swipe shows the menu guide once; a tap closes it
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        // The 1500 ms idle gives the menu guide time to appear after the first page change.
        idle(1500);
        View spot = spotlight(screen);
        assertNotNull(spot);
        // A down and an up at the same point form one tap on the spotlight, which removes it and
        // stores "GUIDE_TEST".
        spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(spotlight(screen));
        assertTrue(AppPrefs.getBoolean("GUIDE_TEST"));

        Question second = quests.get(1).getQuestion();
        page = page(screen);
        tap(page, wrong(second));
        assertTrue(option(page, second, wrong(second), FAILED).isShown());
        // A wrong answer marks the chosen option as failed and keeps the result panel hidden.
        assertFalse(page.findViewById(R.id.lnResult).isShown());
        Practice saved = db.getPractices("easy").get(0);
        // Worked: page 0 right and page 1 wrong give 2 checked and 1 success, and current question
        // 1 is the zero-based index of the second page.
        assertEquals(2, saved.getTotal_check());
        assertEquals(1, saved.getTotal_success());
        assertEquals(1, saved.getCurrent_question());

        click(screen, R.id.ic_bookmark);
        assertTrue(db.isQuestionMarked(second));
        ImageView bookmark = screen.findViewById(R.id.ic_bookmark);
        // The icon is checked by the resource it was created from.
        assertEquals(R.drawable.ic_bookmark_select, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        click(screen, R.id.ic_bookmark);
        assertFalse(db.isQuestionMarked(second));

        pager.setCurrentItem(2, false);
        idle(1500);
        // Once "GUIDE_TEST" is stored, later page changes show no spotlight.
        assertNull(spotlight(screen));

        click(screen, R.id.btn_list);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView list = screen.findViewById(R.id.list);
        // The holder exists only if row 5 is laid out in the open drawer; its tap moves the pager
        // to item 5.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.rltView).performClick();
        idle(200);
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void practiceResultShowsTheScoreAndItsActionsReturnToTheCaller() {
        // Skipping the learn guide makes the finish confirmation the first dialog shown.
        AppPrefs.putBoolean("DIALOG_LEARN_GUIDE", true);
        Practice third = db.getPractices("easy").get(2);
        // Worked: pages 0..18 are answered, page 0 wrong and 18 right; with current question 19
        // the practice reopens on its last page.
        for (int i = 0; i < 19; i++) answer(third, "easy", i, i > 0);
        third.setCurrent_question(19);
        db.updatePracticeProgress(third);
        PracticeHardActivity screen = openPractice(R.id.navigation_home, "Tenses Practice 3");
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(19, pager.getCurrentItem());
        // Answering page 19 right gives 19 right and 1 wrong out of 20, which the result shows as
        // 95%.
        tap(page(screen), db.getPracticeQuestions(screen, third, "easy").get(19).getQuestion().getAnswer_correct());
        assertEquals(screen.getString(R.string.practice_text_finish), confirm());
        Intent intent = next(screen);
        assertEquals(ResultPracticeActivity.class.getName(), intent.getComponent().getClassName());
        // The finished flag is stored before the result screen opens.
        assertTrue(db.getPractices("easy").get(2).isIs_finish());

        ResultPracticeActivity result = open(ResultPracticeActivity.class, intent);
        assertEquals("95%", text(result, R.id.tv_percent));
        assertEquals("19", text(result, R.id.tv_correct));
        assertEquals("1", text(result, R.id.tv_incorrect));
        assertEquals(result.getString(R.string.practice_congratulations), text(result, R.id.tv_status));
        // review: the practice goes back to its first question with the question list open
        click(result, R.id.btn_review);
        assertTrue(result.isFinishing());
        // Hands the review result back to the practice screen as onActivityResult would.
        shadowOf(screen).receiveResult(intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(screen.getString(R.string.do_again), text(screen, R.id.rightTitle));

        // from the list a finished practice opens its result; try again restarts it from the list
        ListPracticeHardActivity list = open(ListPracticeHardActivity.class, listIntent());
        // A finished practice's row opens its result screen instead of the practice.
        tap(list.getWindow().getDecorView(), "Tenses Practice 3");
        intent = next(list);
        result = open(ResultPracticeActivity.class, intent);
        click(result, R.id.btn_try_again);
        // The try-again result reaches the list, which then starts the practice with action
        // "restart".
        shadowOf(list).receiveResult(intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        intent = next(list);
        assertEquals("restart", intent.getStringExtra("action"));
        screen = open(PracticeHardActivity.class, intent);
        assertEquals(screen.getString(R.string.practice_end), text(screen, R.id.rightTitle));
        Practice saved = db.getPractices("easy").get(2);
        // The restart clears the stored finish flag and counts.
        assertFalse(saved.isIs_finish());
        assertEquals(0, saved.getTotal_check());
    }

    @Test
    public void practiceQuestionsAndCountsStayInTheirLevelsIdRange() {
        Practice easy = db.getPractices("easy").get(1);
        Practice hard = db.getPractices("hard").get(1);
        // Practices take 20 questions each within their level, so the second easy one holds ids
        // 21..40.
        assertEquals(21, db.getPracticeQuestions(RuntimeEnvironment.getApplication(), easy, "easy").get(0).getId());
        assertEquals(40, db.getPracticeQuestions(RuntimeEnvironment.getApplication(), easy, "easy").get(19).getId());
        // The second hard practice starts at id 81 and, as checked below, ends at 100.
        assertEquals(81, db.getPracticeQuestions(RuntimeEnvironment.getApplication(), hard, "hard").get(0).getId());

        // an answer on the last question of the hard "Tenses Practice 2" counts there only
        AppPrefs.putBoolean("DIALOG_LEARN_GUIDE", true);
        // Both guides are marked as seen, so no dialog or spotlight gets in the way.
        AppPrefs.putBoolean("GUIDE_TEST", true);
        PracticeHardActivity screen = openPractice(R.id.navigation_test, "Tenses Practice 2");
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(19, false);
        idle(200);
        PracticeQuest last = db.getPracticeQuestions(screen, hard, "hard").get(19);
        assertEquals(100, last.getId());
        tap(page(screen), last.getQuestion().getAnswer_correct());
        ArrayList<Practice> hards = db.getPractices("hard");
        // The answer counts on the second hard practice only; the next hard practice and the easy
        // practice at the same position stay at zero.
        assertEquals(1, hards.get(1).getTotal_check());
        assertEquals(1, hards.get(1).getTotal_success());
        assertEquals(0, hards.get(2).getTotal_check());
        assertEquals(0, db.getPractices("easy").get(1).getTotal_check());
    }

    @Test
    public void practiceProgressIsSavedAndResumedAndGapsAreFound() {
        AppPrefs.putBoolean("DIALOG_LEARN_GUIDE", true);
        AppPrefs.putBoolean("GUIDE_TEST", true);
        PracticeHardActivity screen = openPractice(R.id.navigation_home, "Tenses Practice 1");
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ArrayList<PracticeQuest> quests = db.getPracticeQuestions(screen, db.getPractices("easy").get(0), "easy");
        // Page 0 gets a right answer, page 1 a wrong one, and then the pager moves to page 4,
        // leaving pages 2 and 3 unanswered.
        tap(page(screen), quests.get(0).getQuestion().getAnswer_correct());
        pager.setCurrentItem(1, false);
        idle(200);
        tap(page(screen), wrong(quests.get(1).getQuestion()));
        pager.setCurrentItem(4, false);
        idle(200);
        // Back on an unfinished practice asks, then keeps the place
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.practice_do_pause_test_title), confirm());
        assertTrue(screen.isFinishing());
        Practice saved = db.getPractices("easy").get(0);
        // The stored place is the page on screen (4), not the last page answered.
        assertEquals(4, saved.getCurrent_question());
        assertEquals(2, saved.getTotal_check());
        assertEquals(1, saved.getTotal_success());
        assertFalse(saved.isIs_finish());

        screen = openPractice(R.id.navigation_home, "Tenses Practice 1");
        pager = screen.findViewById(R.id.viewpager);
        assertEquals(4, pager.getCurrentItem());
        // The bottom title is one-based, so page index 4 shows "5 / 20".
        assertEquals("5 / 20", text(screen, R.id.bottomTitle));
        // "Finish practice" with gaps, and answering the last page with gaps, both go to the first gap
        click(screen, R.id.rightTitle);
        confirm();
        // Confirming "Finish practice" with gaps jumps to the first unanswered page, index 2.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(19, false);
        idle(200);
        tap(page(screen), quests.get(19).getQuestion().getAnswer_correct());
        assertEquals(screen.getString(R.string.practice_not_finish), confirm());
        // Answering the last page while gaps remain warns and then jumps to the same first gap.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(screen.getString(R.string.practice_end), text(screen, R.id.rightTitle));
        // Worked: two earlier answers plus the last page make 3 checked.
        assertEquals(3, db.getPractices("easy").get(0).getTotal_check());
    }
}
