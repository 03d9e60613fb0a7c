/*
 * Exercises EnglishDatabase on the bundled asset database under Robolectric, in a single test
 * whose steps depend on earlier writes. It first reads topics, tests, practices and their question
 * lists for the "easy" and "hard" levels. It then saves answers and progress, marks and unmarks a
 * question, and finally resets all progress. Each write is checked by reading fresh objects back
 * from the same open database.
 */
package grammar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.Test;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.tortator.grammar.tenses.test.model.Topic;
import com.tortator.grammar.tenses.test.model.TorroMex;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Drives EnglishDatabase through the bundled asset database (assets/databases/dataenglish.db). */
@RunWith(RobolectricTestRunner.class)
public class EnglishDatabaseTest {

    @org.junit.Test
    public void readsAndWritesTheAssetDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // One database instance serves every step and is closed at the end.
        EnglishDatabase db = new EnglishDatabase(context);

        ArrayList<Topic> topics = db.getTopics();
        assertEquals("Present Tenses", topics.get(0).getNameCategory());
        // Re-reading with getTopics shows that the learned flag reached the database, not only the
        // in-memory Topic.
        db.markTopicLearned(topics.get(1));
        assertTrue(db.getTopics().get(1).isLearned());

        // Both levels must have the same layout: three tests and three practices, with twenty
        // questions in each one checked.
        for (String level : new String[]{"easy", "hard"}) {
            ArrayList<Test> tests = db.getTests(level);
            ArrayList<Practice> practices = db.getPractices(level);
            assertEquals(3, tests.size());
            assertEquals(3, practices.size());
            assertEquals("Tenses Test 1", tests.get(0).getName());
            // The third practice, at index 2, carries zIndex 3.
            assertEquals(3, practices.get(2).getzIndex());
            for (Test test : tests) {
                ArrayList<TestQuest> quests = db.getTestQuestions(context, test, level);
                assertEquals(20, quests.size());
                for (TestQuest quest : quests) {
                    // Every test question must come with a non-empty correct-answer letter.
                    assertFalse(quest.getQuestion().getAnswer_correctABCD().isEmpty());
                }
            }
            assertEquals(20, db.getPracticeQuestions(context, practices.get(0), level).size());
        }

        // a right practice answer and a wrong test answer, saved and read back
        Practice practice = db.getPractices("hard").get(1);
        PracticeQuest practiceQuest = db.getPracticeQuestions(context, practice, "hard").get(0);
        // Giving the correct answer should raise both total_check and total_success to 1 for this
        // practice.
        practiceQuest.setAnswer_user(practiceQuest.getQuestion().getAnswer_correct());
        // The return value is the number of rows updated, so exactly one answer row must change.
        assertEquals(1, db.updatePracticeAnswer(practiceQuest, "hard"));
        practice.setCurrent_question(1);
        db.updatePracticeProgress(practice);
        // Reloading reads the counters the database computed rather than the values set on the
        // object.
        practice = db.getPractices("hard").get(1);
        assertEquals(1, practice.getCurrent_question());
        assertEquals(1, practice.getTotal_check());
        assertEquals(1, practice.getTotal_success());

        Test test = db.getTests("easy").get(0);
        TestQuest testQuest = db.getTestQuestions(context, test, "easy").get(2);
        // Picks answer_a, or answer_b when a is the correct one, so the saved answer is wrong:
        // check becomes 1 and success stays 0.
        testQuest.setAnswer_user(testQuest.getQuestion().getAnswer_a().equals(testQuest.getQuestion().getAnswer_correct())
                ? testQuest.getQuestion().getAnswer_b() : testQuest.getQuestion().getAnswer_a());
        assertEquals(1, db.updateTestAnswer(testQuest, "easy"));
        test.setCurrent_time(42);
        test.setIs_finish(true);
        db.updateTest(test);
        test = db.getTests("easy").get(0);
        assertEquals(testQuest.getAnswer_user(), db.getTestQuestions(context, test, "easy").get(2).getAnswer_user());
        assertEquals(42, test.getCurrent_time());
        assertTrue(test.isIs_finish());
        assertEquals(1, test.getTotal_check());
        assertEquals(0, test.getTotal_success());

        // a marked question
        Question question = practiceQuest.getQuestion();
        // Assumes the asset database ships with no marked questions.
        assertEquals(0, db.countQuestionMakers());
        // The flag is the question's current marked state: false adds the mark, and true removes
        // it later on.
        db.setQuestionMarked(question, false);
        assertTrue(db.isQuestionMarked(question));
        assertEquals(1, db.countQuestionMakers());
        TorroMex marked = db.getMarkedQuestions().get(0);
        assertEquals(question.getQuestion(), marked.getQuestion().getQuestion());
        marked.setAnswer_user(question.getAnswer_d());
        assertEquals(1, db.updateMarkedAnswer(marked));
        assertEquals(question.getAnswer_d(), db.getMarkedQuestions().get(0).getAnswer_user());
        db.setQuestionMarked(question, true);
        assertFalse(db.isQuestionMarked(question));

        // the resets write every progress column
        assertEquals(6, db.resetPracticeProgress());
        assertEquals(6, db.resetTestProgress());
        db.resetTopicsLearned();
        // The practice answered above is back to zero checked answers.
        assertEquals(0, db.getPractices("hard").get(1).getTotal_check());
        assertFalse(db.getTests("easy").get(0).isIs_finish());
        assertFalse(db.getTopics().get(1).isLearned());
        db.close();
    }
}
