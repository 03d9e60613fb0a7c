/*
 * Drives the timed test feature from Home's "Test now" through the test list, the question pager
 * and the result screen, checking the screens against what EnglishDatabase stores. seed writes
 * answers and timing straight into the database so a test can open in a chosen state, and
 * openList, startTest and open build each activity from the intent the previous screen started.
 * Results travel back through receiveResult as onActivityResult would deliver them. Time is
 * simulated by idling the main looper, so the clock, the warning and the time-over dialog all run
 * in virtual time. frames draws the decor view so the drawer's slide advances, and the free-user
 * sound flag is cleared before each test, with only the audio test setting it again.
 */
package com.tortator.grammar.tenses.test.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.HomeActivity;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.TestQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import grammar.database.EnglishDatabase;
import util.AppPrefs;

/** The test flow through its screens: Home's "Test now" → test list → a test → its result. */
@RunWith(RobolectricTestRunner.class)
public class TestFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EnglishDatabase db = new EnglishDatabase(app);

    @Before
    public void audioOff() {
        // Runs before each test, so only the audio test plays question audio.
        AppPrefs.setSoundEnableFree(false);
    }

    @Test
    public void listShowsEachLevelsProgressRetriesAndResets() {
        // Worked: easy test 1 has 16 of 20 right, is finished and shows "Pass"; easy test 2 has 2
        // of 3 answered right, is unfinished and shows "Continue" with "Do 3/20".
        seed("easy", 0, 16, 20, 300, true);
        seed("easy", 1, 2, 3, 120, false);
        // Hard test 1 with 15 of 20 right shows "Failed", so 15 fails where 16 passes, in line
        // with "4 mistakes allowed".
        seed("hard", 0, 15, 20, 600, true);
        ListTestActivity list = openList();
        assertEquals("[Tenses Test 1|Pass|Correct 16/20 Questions, Tenses Test 2|Continue|Do 3/20, "
                + "Tenses Test 3|Do Test|4 mistakes allowed]", rows(list).toString());
        // the unfinished test's dialog: "Continue" on its own background, not the theme's tint
        row(list, 1).performClick();
        android.widget.Button resume = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Continue", resume.getText().toString());
        // A null tint list means the theme's tint is not applied over the button's own background.
        assertEquals(null, resume.getBackgroundTintList());
        // Dismissed before the tab switch, so the dialog does not stay over the list.
        dialog().dismiss();
        list.findViewById(R.id.navigation_test).performClick();
        idle();
        assertEquals("[Tenses Test 1|Failed|Correct 15/20 Questions, Tenses Test 2|Do Test|4 mistakes allowed, "
                + "Tenses Test 3|Do Test|4 mistakes allowed]", rows(list).toString());

        // retry the hard test whose time ran out: its result, "try again", the list restarts it in full
        row(list, 0).performClick();
        Intent toResult = shadowOf(list).getNextStartedActivity();
        ResultTestActivity result = Robolectric.buildActivity(ResultTestActivity.class, toResult).setup().get();
        result.findViewById(R.id.btn_try_again).performClick();
        shadowOf(list).receiveResult(toResult, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        Intent retry = shadowOf(list).getNextStartedActivity();
        assertEquals("restart", retry.getStringExtra("action"));
        // The restarted test opens on page 1 with the full ten minutes, and its stored check count
        // is cleared.
        TestHardActivity test = open(retry).get();
        assertEquals("Stop test|1 / 20|00:10:00", titles(test));
        assertEquals(0, db.getTests("hard").get(0).getTotal_check());

        // a new visit, reset at once (the hard tab not opened yet): both levels start over
        ListTestActivity again = openList();
        again.findViewById(R.id.btn_reset).performClick();
        assertEquals("Reset All The Tests", title(dialog()));
        click(dialog());
        assertEquals("[Tenses Test 1|Do Test|4 mistakes allowed, Tenses Test 2|Do Test|4 mistakes allowed, "
                + "Tenses Test 3|Do Test|4 mistakes allowed]", rows(again).toString());
        again.findViewById(R.id.navigation_test).performClick();
        idle();
        // The hard level was cleared by the same reset even though its tab had not been opened.
        assertEquals("Tenses Test 1|Do Test|4 mistakes allowed", rows(again).get(0));    }

    @Test
    public void takesATestAnswersNavigatesBookmarksAndSubmits() {
        ListTestActivity list = openList();
        row(list, 0).performClick();
        assertEquals("Test time: 00:10:00", ((TextView) dialog().findViewById(R.id.tvTimeLimit)).getText().toString());
        // Row -1 because the info dialog from the row tap is still showing.
        ActivityController<TestHardActivity> controller = open(startTest(list, -1));
        TestHardActivity test = controller.get();
        // The top bar shows the test's name in timeCounter.
        assertEquals("Tenses Test 1", text(test, R.id.timeCounter));
        assertEquals("Stop test|1 / 20|00:10:00", titles(test));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Worked: 5 s of looper time take the clock from 00:10:00 to 00:09:55, and it runs while
        // the guide dialog is up.
        assertEquals("00:09:55", text(test, R.id.tvTimeLimit));

        // first visit: the guide's OK opens the question drawer; its 5th item jumps there
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // frames lets the drawer slide open after the guide's OK.
        DrawerLayout drawer = frames(test).findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // Drawer position 4 is the fifth question; jumping there also closes the drawer.
        drawerItem(test, 4).performClick();
        frames(test);
        assertEquals("5 / 20", text(test, R.id.bottomTitle));
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        test.findViewById(R.id.icon_previous).performClick();
        idle();
        assertEquals("4 / 20", text(test, R.id.bottomTitle));

        // bookmark question 4 in question_maker, then take it off again
        List<TestQuest> quests = questions("easy", 0);
        test.findViewById(R.id.ic_bookmark).performClick();
        assertTrue(db.isQuestionMarked(quests.get(3).getQuestion()));
        test.findViewById(R.id.ic_bookmark).performClick();
        assertFalse(db.isQuestionMarked(quests.get(3).getQuestion()));

        // answer each question on its page (16 right, 4 wrong), moving on with the next arrow
        drawerItem(test, 0).performClick();
        idle();
        // Worked: pages 1..16 get the right answer and 17..20 a wrong one, 16 right and 4 wrong;
        // on the last page the next arrow stays on 20.
        for (int i = 0; i < 20; i++) {
            assertEquals((i + 1) + " / 20", text(test, R.id.bottomTitle));
            Question q = quests.get(i).getQuestion();
            option(test, i < 16 ? q.getAnswer_correct() : wrong(q)).performClick();
            test.findViewById(R.id.icon_next).performClick();
            idle();
        }
        assertEquals("20 / 20", text(test, R.id.bottomTitle));
        // The drawer item shows the letter of the option chosen for that question.
        assertEquals("A", ((TextView) drawerItem(test, 0).findViewById(R.id.tvAnswer)).getText().toString());
        // Each answer was stored as it was given.
        assertEquals(20, db.getTests("easy").get(0).getTotal_check());
        AlertDialog done = dialog();
        assertEquals(app.getString(R.string.text_finish_test), message(done));
        click(done);

        Intent toResult = shadowOf(test).getNextStartedActivity();
        assertEquals(ResultTestActivity.class.getName(), toResult.getComponent().getClassName());
        // Fully qualified because the name Test is already taken by JUnit's annotation.
        com.tortator.grammar.tenses.test.model.Test sent = toResult.getParcelableExtra("test");
        assertTrue(sent.isIs_finish());
        assertEquals(16, sent.getTotal_success());
        assertEquals("easy", toResult.getStringExtra("level"));
        assertTrue(db.getTests("easy").get(0).isIs_finish());
        // Once finished, the right button offers "Do again".
        assertEquals("Do again", text(test, R.id.rightTitle));

        // back from the result screen without an action: the finished test's clock stays stopped
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertSame(done, ShadowDialog.getLatestDialog());
    }

    @Test
    public void resultShowsTheScoreAndSendsRestartAndReviewBack() {
        // Easy test 1 has all 20 answered (15 right), 200 s used and is not finished; easy test 2
        // is a passed test.
        seed("easy", 0, 15, 20, 200, false);
        seed("easy", 1, 16, 20, 300, true);
        ListTestActivity list = openList();
        TestHardActivity test = open(startTest(list, 0)).get();
        // everything answered: the screen offers the result, whose submit opens the result screen
        assertEquals(app.getString(R.string.test_text_finish), message(dialog()));
        click(dialog());
        Intent toResult = shadowOf(test).getNextStartedActivity();
        ResultTestActivity result = Robolectric.buildActivity(ResultTestActivity.class, toResult).setup().get();
        // Worked: 15 of 20 is 75% with 5 wrong, one short of the 16 needed, so "Not passed".
        assertEquals("Not passed|75%|15|5|20", score(result));
        ShadowDialog.getLatestDialog().findViewById(R.id.tryButton).performClick();   // the upgrade prompt of a failed free user
        result.findViewById(R.id.btn_try_again).performClick();
        assertTrue(result.isFinishing());
        // The try-again result restarts the test on this same screen: page 1, full time, answers
        // cleared.
        shadowOf(test).receiveResult(toResult, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        idle();
        assertEquals("Stop test|1 / 20|00:10:00", titles(test));
        assertEquals(0, db.getTests("easy").get(0).getTotal_check());
        // the first run's clock (200 s used) ends nothing of the new run
        idle(420_000);
        // Worked: 600 s minus 420 s leaves 180 s, "00:03:00"; the 200 s used on the first run are
        // not carried over.
        assertEquals("Stop test|1 / 20|00:03:00", titles(test));

        // a passed test from the list: its result, then review on question 1 with the drawer open
        row(list, 1).performClick();
        toResult = shadowOf(list).getNextStartedActivity();
        result = Robolectric.buildActivity(ResultTestActivity.class, toResult).setup().get();
        // Worked: 16 of 20 right is 80%, 4 wrong, a pass.
        assertEquals("Congratulations!|80%|16|4|20", score(result));
        result.findViewById(R.id.btn_review).performClick();
        shadowOf(list).receiveResult(toResult, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        Intent review = shadowOf(list).getNextStartedActivity();
        // The review result makes the list start the test with action "review".
        assertEquals("review", review.getStringExtra("action"));
        TestHardActivity reviewed = open(review).get();
        assertTrue(((DrawerLayout) frames(reviewed).findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertEquals("Do again", text(reviewed, R.id.rightTitle));
        assertEquals("1 / 20", text(reviewed, R.id.bottomTitle));
        Question q = questions("easy", 1).get(0).getQuestion();
        option(reviewed, wrong(q)).performClick();   // answers can no longer change
        // In review a tap on another option leaves the stored answer unchanged.
        assertEquals(q.getAnswer_correct(), questions("easy", 1).get(0).getAnswer_user());
    }

    /** Rule: an unanswered question is one with an empty answer; the stop button and the clock both see them. */
    @Test
    public void unansweredQuestionsAreFoundAndCountWrongWhenTimeRunsOut() {
        ListTestActivity list = openList();
        ActivityController<TestHardActivity> controller = open(startTest(list, 0));
        TestHardActivity test = controller.get();
        List<TestQuest> quests = questions("easy", 0);
        // Page 1 gets a right answer and page 2 a wrong one.
        option(test, quests.get(0).getQuestion().getAnswer_correct()).performClick();
        test.findViewById(R.id.icon_next).performClick();
        idle();
        option(test, wrong(quests.get(1).getQuestion())).performClick();
        // the last question answered with gaps left: its jump keeps the stop button
        drawerItem(test, 19).performClick();
        idle();
        option(test, wrong(quests.get(19).getQuestion())).performClick();
        // Answering the last page while gaps remain warns with not_finish_test.
        assertEquals(app.getString(R.string.not_finish_test), message(dialog()));
        click(dialog());
        // After the warning the screen jumps to the first gap, page 3, and keeps the stop button.
        assertEquals("Stop test|3 / 20", text(test, R.id.rightTitle) + "|" + text(test, R.id.bottomTitle));
        test.findViewById(R.id.rightTitle).performClick();
        assertEquals("STOP TEST", title(dialog()));
        click(dialog());
        // Stopping with gaps also lands on page 3, with the drawer open.
        assertEquals("3 / 20", text(frames(test), R.id.bottomTitle));
        assertTrue(((DrawerLayout) test.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));

        // one minute left: a warning, and the clock waits for its OK; then time over submits what is answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        // Worked: nine minutes into the ten-minute limit leave one minute, which brings up the
        // warning.
        assertEquals("Time is running out", title(dialog()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Five more minutes pass with the warning unconfirmed and the clock still shows 00:01:00,
        // so it waits for the OK.
        assertEquals("00:01:00", text(test, R.id.tvTimeLimit));
        click(dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s after the OK the clock passes zero and the time-over dialog shows.
        assertEquals("Exam time is over", title(dialog()));
        // paused and resumed before the OK: no clock starts again
        controller.pause().resume();
        idle(60_000);
        // A pause and resume before the OK start no new countdown, and the clock stays at zero.
        assertEquals("00:00:00", text(test, R.id.tvTimeLimit));
        click(dialog());
        Intent toResult = shadowOf(test).getNextStartedActivity();
        com.tortator.grammar.tenses.test.model.Test sent = toResult.getParcelableExtra("test");
        assertEquals(3, sent.getTotal_check());
        // Worked: the stored time is the full 600 s limit, and the 3 answers are the 3 checked.
        assertEquals(600, db.getTests("easy").get(0).getCurrent_time());
        ResultTestActivity result = Robolectric.buildActivity(ResultTestActivity.class, toResult).setup().get();
        // Worked: the unanswered questions count as wrong, giving 1 right and 19 wrong, and 1 of
        // 20 is 5%.
        assertEquals("Not passed|5%|1|19|20", score(result));
    }

    /** Rule: test row n of a level holds questions 20n-19..20n of that level's own table. */
    @Test
    public void aHardTestUsesItsRangeOfTheHardTable() {
        ListTestActivity list = openList();
        // The test tab lists the hard level.
        list.findViewById(R.id.navigation_test).performClick();
        idle();
        TestHardActivity test = open(startTest(list, 1)).get();   // hard "Test 2" is row 5: ids 81..100
        // stored reads the hard table; both ends of the range are compared with what the page and
        // the drawer show.
        assertEquals(stored("question", 81), pageQuestion(test));
        assertEquals(stored("question", 100), ((TextView) drawerItem(test, 19).findViewById(R.id.tvtTitle)).getText().toString());
        option(test, stored("answercorrect", 81)).performClick();
        // The answer is written to the answeruser_exam column of row 81 in the hard table.
        assertEquals(stored("answercorrect", 81), stored("answeruser_exam", 81));
        Cursor easy = db.getReadableDatabase().rawQuery("SELECT count(*) FROM new_question_intermate WHERE answeruser_exam <> ''", null);
        easy.moveToFirst();
        // No row of the easy table has a non-empty exam answer, so the answer was written only to
        // the hard table.
        assertEquals(0, easy.getInt(0));
        easy.close();
        // The right answer counts as a success on hard test 2.
        assertEquals(1, db.getTests("hard").get(1).getTotal_success());
    }

    /** Rule: a free user hears the tests below the third, and the third's audio button offers the upgrade. */
    @Test
    public void freeUserAudioGate() throws Exception {
        // Thread-safe because the server's handler adds paths on its own thread while the test
        // reads the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // A 404 with length -1 sends no body; only the requested path is recorded.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The property holds the local server's address, where the question audio request is
        // expected to arrive.
        System.setProperty("grammar.audio.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AppPrefs.setSoundEnableFree(true);
            ListTestActivity list = openList();
            TestHardActivity first = open(startTest(list, 0)).get();
            assertEquals(View.GONE, first.findViewById(R.id.viewLine).getVisibility());
            // Polls for up to 50 × 100 ms = 5 s, because the request arrives on another thread.
            for (int i = 0; i < 50 && !asked.contains("/Ivy/Ivy_question_1.mp3"); i++) Thread.sleep(100);
            assertTrue(asked.toString(), asked.contains("/Ivy/Ivy_question_1.mp3"));
            first.findViewById(R.id.btn_audio).performClick();
            // The first tap turns sound off and shows the crossing line; the second tap turns it
            // back on.
            assertEquals(View.VISIBLE, first.findViewById(R.id.viewLine).getVisibility());
            // the line crosses the audio button only: the title and List keep their place on screen
            idle();
            View listButton = first.findViewById(R.id.btn_list);
            assertTrue(first.findViewById(R.id.timeCounter).getWidth() > 0);
            // The List button must still end inside its parent's width.
            assertTrue(listButton.getRight() <= ((View) listButton.getParent()).getWidth());
            assertFalse(AppPrefs.isSoundEnableFree());
            first.findViewById(R.id.btn_audio).performClick();
            assertTrue(AppPrefs.isSoundEnableFree());

            TestHardActivity third = open(startTest(list, 2)).get();
            third.findViewById(R.id.btn_audio).performClick();
            // On the third test the audio button offers the upgrade instead of toggling sound.
            assertEquals("Learning by audio", title(dialog()));
            click(dialog());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_premium));
            // Sound stays on after the upgrade prompt.
            assertTrue(AppPrefs.isSoundEnableFree());
        } finally {
            // Stopped and cleared even when an assertion fails, so later tests see neither the
            // server nor the property.
            server.stop(0);
            System.clearProperty("grammar.audio.server");
        }
    }

    // ---- helpers

    /** Stores answers to the first `answered` questions (the first `correct` of them right) and the test's state. */
    private void seed(String level, int index, int correct, int answered, int time, boolean finished) {
        // Worked: seed("easy", 1, 2, 3, …) answers questions 0 and 1 right and question 2 wrong,
        // leaves 3..19 empty, and then stores the time and finish flag.
        com.tortator.grammar.tenses.test.model.Test test = db.getTests(level).get(index);
        ArrayList<TestQuest> quests = db.getTestQuestions(app, test, level);
        for (int i = 0; i < answered; i++) {
            Question q = quests.get(i).getQuestion();
            quests.get(i).setAnswer_user(i < correct ? q.getAnswer_correct() : wrong(q));
            db.updateTestAnswer(quests.get(i), level);
        }
        test.setCurrent_time(time);
        test.setIs_finish(finished);
        db.updateTest(test);
    }

    private static String wrong(Question q) {
        // Picks option b when a is correct and option a otherwise, so the result differs from the
        // right answer as long as options a and b differ.
        return q.getAnswer_a().equals(q.getAnswer_correct()) ? q.getAnswer_b() : q.getAnswer_a();
    }

    private ArrayList<TestQuest> questions(String level, int index) {
        return db.getTestQuestions(app, db.getTests(level).get(index), level);
    }

    private String stored(String column, int id) {
        // Reads one column of the hard table's row with this id.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM new_question_upintermate WHERE id = ?", new String[]{"" + id});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        // Stored question text is HTML, so it is converted to plain text to match what the screen
        // shows.
        return column.equals("question") ? Html.fromHtml(value).toString() : value;
    }

    /** Home's "Test now" opens the list. */
    private static ListTestActivity openList() {
        // Home is built fresh on every call, so each call yields a new list from current data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.test_now).performClick();
        ListTestActivity list = Robolectric.buildActivity(ListTestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    /** Taps the row of an unfinished test (row -1: the info dialog is already up) and its Start/Continue. */
    private static Intent startTest(ListTestActivity list, int row) {
        // The tapped row's dialog must be an AlertDialog whose positive button starts the test.
        if (row >= 0) row(list, row).performClick();
        click(dialog());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TestHardActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityController<TestHardActivity> open(Intent intent) {
        // The controller is returned so tests can drive the lifecycle later.
        ActivityController<TestHardActivity> controller = Robolectric.buildActivity(TestHardActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static List<View> rowViews(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Only laid-out children that have a state label count as rows, so indexes cover
            // visible test rows only.
            if (recycler.getChildAt(i).findViewById(R.id.tvState) != null) rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    private static View row(Activity activity, int i) {
        return rowViews(activity).get(i).findViewById(R.id.rltView);
    }

    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(activity)) {
            texts.add(text(row, R.id.tvTitle) + "|" + text(row, R.id.tvState) + "|" + text(row, R.id.tv_count_do));
        }
        return texts;
    }

    private static View page(TestHardActivity activity) {
        int page = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Arguments are checked for null here, and a missing page fails with its index.
            if (f.getView() != null && f.getArguments() != null && f.getArguments().getInt("question_index") == page) return f.getView();
        }
        throw new AssertionError("no page " + page);
    }

    private static String pageQuestion(TestHardActivity activity) {
        return text(page(activity), R.id.textViewTitle);
    }

    /** The option row of the current page whose text is the given answer. */
    private static View option(TestHardActivity activity, String answer) {
        View page = page(activity);
        int[] texts = {R.id.textOption1, R.id.textOption2, R.id.textOption3, R.id.textOption4};
        int[] rows = {R.id.rltView1, R.id.rltView2, R.id.rltView3, R.id.rltView4};
        for (int k = 0; k < 4; k++) {
            // Matches an option by its exact text and returns its clickable row, not the label.
            if (text(page, texts[k]).equals(answer)) return page.findViewById(rows[k]);
        }
        throw new AssertionError("no option " + answer);
    }

    private static View drawerItem(TestHardActivity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Scrolling first makes the item laid out, so its view holder exists.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String titles(TestHardActivity test) {
        return text(test, R.id.rightTitle) + "|" + text(test, R.id.bottomTitle) + "|" + text(test, R.id.tvTimeLimit);
    }

    private static String score(ResultTestActivity result) {
        return text(result, R.id.tv_status) + "|" + text(result, R.id.tv_percent) + "|" + text(result, R.id.tv_correct)
                + "|" + text(result, R.id.tv_incorrect) + "|" + text(result, R.id.tv_total_question);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // The cast assumes the newest dialog is an AndroidX AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title uses AppCompat's alertTitle id, as AndroidX alert dialogs do.
        return text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    private static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the work the button posts run.
        idle();
    }

    /** Runs the main looper 600 ms on, drawing frames as a screen would (the drawer slides on frames). */
    private static Activity frames(Activity activity) {
        // Worked: 10 × 60 ms = 600 ms, each step followed by drawing the decor view into a 1 × 1
        // bitmap so that animations advanced on draw move forward.
        for (int i = 0; i < 10; i++) {
            idle(60);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        return activity;
    }

    /** Runs the main looper 300 ms on (the app posts some steps 10-100 ms later). */
    private static void idle() {
        // 300 ms covers the 10-100 ms delays mentioned above with room to spare.
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
