/*
 * Tests the marked-questions screen with helpers from PracticeFlowTest that open activities, click
 * views, tap answers and read the next started intent. One test marks three questions in the
 * database and reaches the screen through Home's favourites entry. It then browses, answers and
 * clears an answer, and unmarks a question, checking both the screen and the stored rows. The
 * other shows that with nothing marked Home opens an info dialog instead, including after a
 * question marked in a practice is unmarked again.
 */
package com.tortator.grammar.tenses.test.favorites;

import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.click;
import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.confirm;
import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.next;
import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.open;
import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.page;
import static com.tortator.grammar.tenses.test.practice.PracticeFlowTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.main.HomeActivity;
import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.tortator.grammar.tenses.test.practice.PracticeHardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import grammar.database.EnglishDatabase;
import util.AppPrefs;

/** The marked-questions screen, opened from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class TorroMexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EnglishDatabase db = new EnglishDatabase(app);

    /**
     * Looks up a question by level, practice index and question index within that practice.
     */
    private Question question(String level, int practice, int index) {
        Practice p = db.getPractices(level).get(practice);
        return db.getPracticeQuestions(app, p, level).get(index).getQuestion();
    }

    @Test
    public void markedQuestionsBrowseAnswerAndUnmark() {
        // The three marks come from two levels and different practices, and all of them show on
        // one screen.
        db.setQuestionMarked(question("easy", 0, 3), false);
        db.setQuestionMarked(question("hard", 1, 0), false);
        db.setQuestionMarked(question("easy", 2, 19), false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.lnFavorites);
        // next(home) is the intent Home started, or null if it started none.
        Intent intent = next(home);
        assertEquals(TorroMexActivity.class.getName(), intent.getComponent().getClassName());
        TorroMexActivity screen = open(TorroMexActivity.class, intent);
        // The first visit shows the guide dialog, and dismissing it records that it was seen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppPrefs.getBoolean("DIALOG_MARK_GUIDE"));

        TextView counter = screen.findViewById(R.id.bottomTitle);
        // The counter reads position / total.
        assertEquals("1 / 3", counter.getText().toString());
        click(screen, R.id.icon_next);
        assertEquals("2 / 3", counter.getText().toString());
        TorroMex second = db.getMarkedQuestions().get(1);
        // The id of the marked entry now shown is saved as MARK_ID.
        assertEquals(second.getId(), AppPrefs.getInt("MARK_ID"));

        tap(page(screen), second.getQuestion().getAnswer_correct());
        assertTrue(page(screen).findViewById(R.id.lnResult).isShown());
        // The chosen answer is stored on the marked entry itself.
        assertEquals(second.getQuestion().getAnswer_correct(), db.getMarkedQuestions().get(1).getAnswer_user());
        // tapping the chosen answer again clears it, with its result
        tap(page(screen), second.getQuestion().getAnswer_correct());
        assertFalse(page(screen).findViewById(R.id.lnResult).isShown());
        // A cleared answer is stored as an empty string, not null.
        assertEquals("", db.getMarkedQuestions().get(1).getAnswer_user());

        click(screen, R.id.ic_bookmark);
        assertFalse(db.isQuestionMarked(second.getQuestion()));
        // Unmarking removes the entry, taking the count from 3 to 2.
        assertEquals(2, db.countQuestionMakers());
    }

    @Test
    public void withNoMarkedQuestionHomeShowsTheInfoDialogInstead() {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.lnFavorites);
        assertEquals(home.getString(R.string.no_question_marked), confirm());
        // The dialog takes the place of the screen: no activity is started.
        assertNull(next(home));

        // one question bookmarked in a practice, then unmarked on the marked screen: empty again
        AppPrefs.putBoolean("DIALOG_LEARN_GUIDE", true);
        // Both guide flags are set in advance, so no guide dialog opens on the practice screen or
        // the marked screen.
        AppPrefs.putBoolean("DIALOG_MARK_GUIDE", true);
        Intent intent = new Intent(app, PracticeHardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("practice", db.getPractices("hard").get(0));
        bundle.putString("level", "hard");
        intent.putExtras(bundle);
        PracticeHardActivity practice = open(PracticeHardActivity.class, intent);
        // The bookmark marks the practice's current question, the first of hard practice 0.
        click(practice, R.id.ic_bookmark);
        // Home is still the same instance opened at the start of the test.
        click(home, R.id.lnFavorites);
        TorroMexActivity screen = open(TorroMexActivity.class, next(home));
        assertEquals("1 / 1", ((TextView) screen.findViewById(R.id.bottomTitle)).getText().toString());
        // Unmarking the only entry leaves the database empty.
        click(screen, R.id.ic_bookmark);
        screen.onBackPressed();
        // Back finishes the screen.
        assertTrue(screen.isFinishing());
        click(home, R.id.lnFavorites);
        // With nothing marked again, Home goes back to the info dialog.
        assertEquals(home.getString(R.string.no_question_marked), confirm());
        assertNull(next(home));
    }
}
