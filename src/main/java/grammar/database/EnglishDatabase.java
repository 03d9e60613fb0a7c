/*
 * Reads and updates a grammar quiz database that SQLiteAssetHelper opens from the app's packaged
 * assets, and turns its rows into Practice, Test, PracticeQuest, TestQuest, TorroMex and Topic
 * objects. Practices and tests are the same rows of the test table, filtered by a level type.
 * Practice progress and exam progress are kept in separate columns of those rows. Questions live
 * in two level tables, where the set with id n owns the block of ids n*20-19 to n*20, and each
 * question row has separate answer columns for practice and exam. Marks are rows in question_maker
 * keyed by question_id. Each method opens its own database handle and closes it before returning
 * normally, so the methods can be called in any order.
 */
package grammar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortator.grammar.tenses.test.model.TorroMex;
import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.Test;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.tortator.grammar.tenses.test.model.Topic;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The type argument taken by most methods picks the level: "easy" selects new_question_intermate
 * (or test rows of type "intermediate"), and any other non-null value selects
 * new_question_upintermate (or "upintermediate"); a null type throws NullPointerException at
 * type.equals.
 */
public class EnglishDatabase extends SQLiteAssetHelper {
    /**
     * Kept only for the Question setters in getMarkedQuestions; the question loaders take their
     * own Context parameter instead.
     */
    private Context context;

    public EnglishDatabase(Context context) {
        // Opens the asset database "dataenglish.db" at schema version 1 with the default cursor
        // factory.
        super(context, "dataenglish.db", null, 1);
        this.context = context;
    }

    /**
     * Counts all rows of question_maker, that is, every mark across both levels; returns -1 only
     * if the cursor comes back with no row.
     */
    public int countQuestionMakers() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(question_maker.id) from question_maker;", new String[]{});
        int count = -1;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Counts the questions in the practice's block that have a non-empty practice answer. For
     * example, practice id 3 gives start 3*20-19 = 41 and end 60. Rows whose answeruser is NULL
     * are not counted, because in SQL NULL <> '' is not true.
     */
    public int countAnsweredQuestions(Practice practice, String type) {
        int count = -1;
        // each practice covers 20 consecutive question ids
        int start = practice.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";
        SQLiteDatabase db = getReadableDatabase();
        // The table name and the bounds are put into the SQL text because they are computed here,
        // and SQLite cannot bind a table name as a parameter.
        Cursor cursor = db.rawQuery("SELECT count(id) from " + table + " where answeruser <> '' and id >= " + start + " and id <=" + end + ";", new String[]{});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Same as countAnsweredQuestions, but it reads the exam answer column answeruser_exam, so
     * practice answers and test answers are counted apart.
     */
    public int countAnsweredExamQuestions(Test test, String type) {
        int count = -1;
        int start = test.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(id) from " + table + " where answeruser_exam <> '' and id >= " + start + " and id <=" + end + ";", new String[]{});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Counts the questions in the block whose practice answer equals answercorrect. A NULL on
     * either side never matches, and the text must match exactly for a question to count as
     * correct.
     */
    public int countCorrectQuestions(Practice practice, String type) {
        int count = -1;
        int start = practice.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(id) from " + table + " where answeruser = answercorrect and id >= " + start + " and id <=" + end + ";", new String[]{});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Exam variant of countCorrectQuestions; it compares answeruser_exam with answercorrect over
     * the same 20-id block.
     */
    public int countCorrectExamQuestions(Test test, String type) {
        int count = -1;
        int start = test.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(id) from " + table + " where answeruser_exam = answercorrect and id >= " + start + " and id <=" + end + ";", new String[]{});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Clears every practice answer in both question tables, then zeroes the practice progress
     * columns of every test row. It returns only the number of test rows updated by the last step.
     */
    public int resetPracticeProgress() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answeruser", "");

        SQLiteDatabase database = getWritableDatabase();
        // "id > -1" is the filter for every row with a non-negative id; the update's own row count
        // is not returned.
        database.update("new_question_intermate", contentValues, "id > -1 ", new String[]{});
        try {
            database.close();
        } catch (Exception e) {
        }

        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("answeruser", "");

        SQLiteDatabase database2 = getWritableDatabase();
        database2.update("new_question_upintermate", contentValues2, "id > -1 ", new String[]{});
        try {
            database2.close();
        } catch (Exception e) {
        }

        // These four columns belong to practice progress only; resetTestProgress zeroes a
        // different set of columns in the same rows.
        ContentValues contentValues3 = new ContentValues();
        contentValues3.put("current_quest", 0);
        contentValues3.put("time_his", 0);
        contentValues3.put("total_success", 0);
        contentValues3.put("is_finish", 0);
        SQLiteDatabase database3 = getWritableDatabase();
        int updatedRows = database3.update("test", contentValues3, "id > -1 ", new String[]{});
        try {
            database3.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }

    /**
     * Clears the exam answers in both question tables and zeroes the exam progress columns of the
     * test table. The practice columns are left as they are, so the two modes reset independently.
     */
    public int resetTestProgress() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answeruser_exam", "");

        SQLiteDatabase database = getWritableDatabase();
        database.update("new_question_intermate", contentValues, "id > -1 ", new String[]{});
        try {
            database.close();
        } catch (Exception e) {
        }

        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("answeruser_exam", "");

        SQLiteDatabase database2 = getWritableDatabase();
        database2.update("new_question_upintermate", contentValues2, "id > -1 ", new String[]{});
        try {
            database2.close();
        } catch (Exception e) {
        }

        ContentValues contentValues3 = new ContentValues();
        contentValues3.put("current_quest_exam", 0);
        contentValues3.put("current_time", 0);
        contentValues3.put("total_correct_exam", 0);
        contentValues3.put("finish_test", 0);
        SQLiteDatabase database3 = getWritableDatabase();
        // The returned count comes from this step alone, that is, the number of test rows touched.
        int updatedRows = database3.update("test", contentValues3, "id > -1 ", new String[]{});
        try {
            database3.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }

    /**
     * Builds the practice list for one level from the test table, then fills in its counts and
     * sorts it by the number in its name.
     */
    public ArrayList<Practice> getPractices(String type) {
        SQLiteDatabase db = getReadableDatabase();
        String mType = "intermediate";
        if (type.equals("easy"))
            mType = "intermediate";
        else
            mType = "upintermediate";

        // Unlike the question-table methods, this query binds the level as a parameter, because
        // only a value, not a table name, changes.
        Cursor cursor = db.rawQuery("SELECT * from test where type = ?;", new String[]{mType});
        ArrayList<Practice> practices = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Practice practice = new Practice();
                // The columns are read by position from SELECT *, so these indexes depend on the
                // column order of the test table. Index 4 is read as the practice position and
                // index 7 as the finished flag.
                practice.setId(cursor.getInt(0));
                // For example, the name "Test 12" becomes "Tenses Practice 12".
                practice.setName(cursor.getString(1).replace("Test", "Tenses Practice"));
                practice.setNumber_quest(cursor.getInt(3));
                practice.setCurrent_question(cursor.getInt(4));
                practice.setTotal_success(cursor.getInt(6));
                practice.setIs_finish(cursor.getInt(7) == 1);
                // zIndex is all the digits of the name joined together: "Tenses Practice 12" gives
                // 12, and "Test 1 part 2" would give 12. A name with no digits makes parseInt
                // throw NumberFormatException.
                practice.setzIndex(Integer.parseInt(practice.getName().replaceAll("[^0-9]+", "")));

                practices.add(practice);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }

        // The counts run after db.close because each count method opens and closes its own handle.
        // The correct count here replaces the total_success value read from column 6.
        for (int i = 0; i < practices.size(); i++) {
            practices.get(i).setTotal_check(countAnsweredQuestions(practices.get(i), type));
            practices.get(i).setTotal_success(countCorrectQuestions(practices.get(i), type));
        }

        // Sorts in ascending order by the same digit number as zIndex, so "…Practice 2" comes
        // before "…Practice 10" even though a text sort would put it after. The subtraction cannot
        // overflow for numbers this small.
        Collections.sort(practices, new Comparator<Practice>() {
            @Override
            public int compare(Practice a, Practice b) {
                return Integer.parseInt(a.getName().replaceAll("[^0-9]+", "")) - Integer.parseInt(b.getName().replaceAll("[^0-9]+", ""));
            }
        });
        return practices;
    }

    /**
     * Lists every marked question with its stored answer by joining question_maker to each
     * question table in turn. A question_id that exists in both tables joins in both queries and
     * yields one entry from each.
     */
    public ArrayList<TorroMex> getMarkedQuestions() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from question_maker INNER join new_question_intermate on question_maker.question_id = new_question_intermate.id;", new String[]{});
        ArrayList<TorroMex> markedQuestions = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    TorroMex markedQuest = new TorroMex();
                    // Joined columns come first from question_maker, so index 0 is the mark row's
                    // id, which updateMarkedAnswer later uses as its key. Index 3 is the answer
                    // stored with the mark, and the question table's columns start at index 5.
                    markedQuest.setId(cursor.getInt(0));
                    markedQuest.setAnswer_user(cursor.getString(3));
                    Question question = new Question();
                    question.setId(cursor.getInt(5));
                    question.setQuestion(context, cursor.getString(6));
                    question.setAnswer_a(cursor.getString(7));
                    question.setAnswer_b(cursor.getString(8));
                    question.setAnswer_c(cursor.getString(9));
                    question.setAnswer_d(cursor.getString(10));
                    question.setAnswer_correct(context, cursor.getString(11));
                    question.setHint("");
                    question.setExplain("");
                    question.setImage("");
                    markedQuest.setQuestion(question);
                    markedQuestions.add(markedQuest);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        // The same handle stays open for the second join and is closed only after both cursors are
        // done.
        Cursor cursor2 = db.rawQuery("SELECT * from question_maker INNER join new_question_upintermate on question_maker.question_id = new_question_upintermate.id;", new String[]{});
        if (cursor2.moveToFirst()) {
            do {
                try {

                    TorroMex markedQuest = new TorroMex();
                    markedQuest.setId(cursor2.getInt(0));
                    markedQuest.setAnswer_user(cursor2.getString(3));
                    Question question = new Question();
                    question.setId(cursor2.getInt(5));
                    question.setQuestion(context, cursor2.getString(6));
                    question.setAnswer_a(cursor2.getString(7));
                    question.setAnswer_b(cursor2.getString(8));
                    question.setAnswer_c(cursor2.getString(9));
                    question.setAnswer_d(cursor2.getString(10));
                    question.setAnswer_correct(context, cursor2.getString(11));
                    question.setHint("");
                    question.setExplain("");
                    question.setImage("");
                    markedQuest.setQuestion(question);
                    markedQuestions.add(markedQuest);
                } catch (Exception e) {
                }
            } while (cursor2.moveToNext());
        }
        try {
            cursor2.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }


        return markedQuestions;
    }

    /**
     * Loads the questions in the practice's 20-id block, for example ids 1 to 20 for practice 1.
     * The result is in whatever order SQLite returns, because the query has no ORDER BY.
     */
    public ArrayList<PracticeQuest> getPracticeQuestions(Context context, Practice practice, String type) {

        int start = practice.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + table + " where id >= " + start + " and id <= " + end + ";", new String[]{});
        ArrayList<PracticeQuest> practiceQuests = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    PracticeQuest practiceQuest = new PracticeQuest();
                    practiceQuest.setId(cursor.getInt(0));
                    // Column 7 holds the practice answer; getTestQuestions reads column 8 instead,
                    // the exam answer of the same row.
                    practiceQuest.setAnswer_user(cursor.getString(7));
                    Question question = new Question();
                    question.setId(cursor.getInt(0));
                    question.setQuestion(context, cursor.getString(1));
                    // A NULL option becomes an empty string, so callers get "" and never null for
                    // options a to d.
                    question.setAnswer_a(cursor.getString(2) != null ? cursor.getString(2) : "");
                    question.setAnswer_b(cursor.getString(3) != null ? cursor.getString(3) : "");
                    question.setAnswer_c(cursor.getString(4) != null ? cursor.getString(4) : "");
                    question.setAnswer_d(cursor.getString(5) != null ? cursor.getString(5) : "");
                    // This uses the one-argument setAnswer_correct, while getMarkedQuestions uses
                    // the overload that takes the context.
                    question.setAnswer_correct(cursor.getString(6));
                    question.setHint("");
                    question.setExplain("");
                    question.setImage("");
                    practiceQuest.setQuestion(question);
                    practiceQuests.add(practiceQuest);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }

        return practiceQuests;
    }

    /**
     * Exam counterpart of getPracticeQuestions: it reads the same block of rows, but its answer
     * comes from the exam column.
     */
    public ArrayList<TestQuest> getTestQuestions(Context context, Test test, String type) {

        int start = test.getId() * 20 - 19;
        int end = start + 19;
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + table + " where id >= " + start + " and id <= " + end + ";", new String[]{});
        ArrayList<TestQuest> testQuests = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    TestQuest testQuest = new TestQuest();
                    testQuest.setId(cursor.getInt(0));
                    // Index 8 is the exam answer column, which updateTestAnswer writes as
                    // answeruser_exam.
                    testQuest.setAnswer_user(cursor.getString(8));
                    Question question = new Question();
                    question.setId(cursor.getInt(0));
                    question.setQuestion(context, cursor.getString(1));
                    question.setAnswer_a(cursor.getString(2) != null ? cursor.getString(2) : "");
                    question.setAnswer_b(cursor.getString(3) != null ? cursor.getString(3) : "");
                    question.setAnswer_c(cursor.getString(4) != null ? cursor.getString(4) : "");
                    question.setAnswer_d(cursor.getString(5) != null ? cursor.getString(5) : "");
                    question.setAnswer_correct(cursor.getString(6));
                    question.setHint("");
                    question.setExplain("");
                    question.setImage("");
                    testQuest.setQuestion(question);
                    testQuests.add(testQuest);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }

        return testQuests;
    }

    /**
     * Builds the test list from the same test rows as getPractices, but it reads the exam progress
     * columns and adds fixed pass rules.
     */
    public ArrayList<Test> getTests(String type) {
        SQLiteDatabase db = getReadableDatabase();

        String mType = "intermediate";
        if (type.equals("easy"))
            mType = "intermediate";
        else
            mType = "upintermediate";

        Cursor cursor = db.rawQuery("SELECT * from test where type = ?;", new String[]{mType});
        ArrayList<Test> tests = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Test test = new Test();
                test.setId(cursor.getInt(0));
                // For example, "Test 3" becomes "Tenses Test 3", which keeps the number that
                // zIndex and the sort depend on.
                test.setName(cursor.getString(1).replace("Test", "Tenses Test"));
                test.setNumber_quest(cursor.getInt(3));
                // Column 9 is the exam position, column 10 the saved time and column 14 the
                // finished flag; updateTest writes these as current_quest_exam, current_time and
                // finish_test.
                test.setCurrent_question(cursor.getInt(9));
                test.setIs_finish(cursor.getInt(14) == 1);
                test.setzIndex(Integer.parseInt(test.getName().replaceAll("[^0-9]+", "")));

                // Fixed pass rules that no column holds: 80 percent and 16 questions, which is 80
                // percent of a 20-question block, plus a time limit of 10*60 = 600.
                test.setPercent_pass(80);
                test.setNumber_quest_pass(16);
                test.setTime_test(10*60);
                test.setCurrent_time(cursor.getInt(10));

                tests.add(test);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }

        // Both totals come from the exam answer columns, so practice answers never affect a test's
        // counts.
        for (int i = 0; i < tests.size(); i++) {
            tests.get(i).setTotal_check(countAnsweredExamQuestions(tests.get(i), type));
            tests.get(i).setTotal_success(countCorrectExamQuestions(tests.get(i), type));
        }

        // Uses the same digit-number ordering as getPractices, so tests and practices with equal
        // numbers line up.
        Collections.sort(tests, new Comparator<Test>() {
            @Override
            public int compare(Test a, Test b) {
                return Integer.parseInt(a.getName().replaceAll("[^0-9]+", "")) - Integer.parseInt(b.getName().replaceAll("[^0-9]+", ""));
            }
        });
        return tests;
    }

    /**
     * Returns all rows of dataenglish ordered by the topic column in ascending order, skipping any
     * row that fails while it is being read.
     */
    public ArrayList<Topic> getTopics() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM dataenglish order by topic asc;", new String[]{});
        ArrayList<Topic> topics = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    Topic topic = new Topic();
                    topic.setId(cursor.getInt(0));
                    topic.setNameCategory(cursor.getString(1));
                    topic.setDetail(cursor.getString(2));
                    topic.setNameSubCategory(cursor.getString(3));
                    topic.setTopic(cursor.getInt(4));
                    // Any non-zero ISLEARN counts as learned, which matches the 1 written by
                    // markTopicLearned and the 0 written by resetTopicsLearned.
                    topic.setLearned(cursor.getInt(5) != 0);
                    topics.add(topic);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return topics;
    }


    /**
     * Sets ISLEARN to 0 on every row whose id is above -1.
     */
    public void resetTopicsLearned() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ISLEARN", 0);

        SQLiteDatabase database = getWritableDatabase();
        database.update("dataenglish", contentValues, "id>?", new String[]{String.valueOf(-1)});
        try {
            database.close();
        } catch (Exception e) {
        }
    }


    /**
     * Sets ISLEARN to 1 only on the row whose id equals the topic's id; an unknown id changes
     * nothing.
     */
    public void markTopicLearned(Topic topic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ISLEARN", 1);
        SQLiteDatabase database = getWritableDatabase();
        database.update("dataenglish", contentValues, "id = ?", new String[]{String.valueOf(topic.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
    }

    // Toggles the mark: an already marked question is removed, otherwise it is added
    public void setQuestionMarked(Question question, boolean alreadyMarked) {
        if (alreadyMarked) {
            SQLiteDatabase database = getWritableDatabase();
            // Deletes every row with this question_id, so one call also removes any duplicate
            // marks.
            database.execSQL("delete from question_maker where question_id = ?", new String[]{String.valueOf(question.getId())});
            try {
                database.close();
            } catch (Exception e) {
            }
        } else {
            // This branch inserts without checking for an existing row, so the caller's flag alone
            // decides whether a duplicate mark is created. A new mark starts with an empty answer
            // and marked = 1, which is the value isQuestionMarked tests.
            ContentValues contentValues = new ContentValues();
            contentValues.put("question_id", question.getId());
            contentValues.put("answer_user", "");
            contentValues.put("marked", 1);
            SQLiteDatabase database = getWritableDatabase();
            // "id" is passed as the null column hack, so SQLite can still insert if the values are
            // empty; here they never are.
            database.insert("question_maker", "id", contentValues);
            try {
                database.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the practice position and the finished flag (true is stored as 1) into the practice's
     * test row. It returns the number of rows updated, which is 0 when the id matches no row.
     */
    public int updatePracticeProgress(Practice practice) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("current_quest", practice.getCurrent_question());
        contentValues.put("is_finish", practice.isIs_finish() ? 1 : 0);

        SQLiteDatabase database = getWritableDatabase();
        int updatedRows = database.update("test", contentValues, "id=?", new String[]{String.valueOf(practice.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }

    /**
     * Stores an answer on the mark row itself, keyed by the question_maker id read at cursor index
     * 0. The question table's own answer columns are not touched.
     */
    public int updateMarkedAnswer(TorroMex torroMex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answer_user", torroMex.getAnswer_user());
        SQLiteDatabase database = getWritableDatabase();
        int updatedRows = database.update("question_maker", contentValues, "id = ?", new String[]{String.valueOf(torroMex.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }

    /**
     * Writes the practice answer into answeruser of the chosen level table, keyed by question id.
     * That column is the one the practice count methods read.
     */
    public int updatePracticeAnswer(PracticeQuest practiceQuest, String type) {
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";

        ContentValues contentValues = new ContentValues();
        contentValues.put("answeruser", practiceQuest.getAnswer_user());
        SQLiteDatabase database = getWritableDatabase();
        int updatedRows = database.update(table, contentValues, "id = ?", new String[]{String.valueOf(practiceQuest.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }


    /**
     * Writes the exam answer into answeruser_exam, keyed by question id, so a test answer never
     * overwrites the practice answer of the same question.
     */
    public int updateTestAnswer(TestQuest testQuest, String type) {
        String table = "new_question_intermate";
        if (type.equals("easy"))
            table = "new_question_intermate";
        else
            table = "new_question_upintermate";

        ContentValues contentValues = new ContentValues();
        contentValues.put("answeruser_exam", testQuest.getAnswer_user());
        SQLiteDatabase database = getWritableDatabase();
        int updatedRows = database.update(table, contentValues, "id = ?", new String[]{String.valueOf(testQuest.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }


    /**
     * Saves the exam position, the finished flag (1 or 0) and the elapsed time into the test's
     * row. The practice columns of that row are left alone.
     */
    public int updateTest(Test test) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("current_quest_exam", test.getCurrent_question());
        contentValues.put("finish_test", test.isIs_finish() ? 1 : 0);
        contentValues.put("current_time", test.getCurrent_time());

        SQLiteDatabase database = getWritableDatabase();
        int updatedRows = database.update("test", contentValues, "id=?", new String[]{String.valueOf(test.getId())});
        try {
            database.close();
        } catch (Exception e) {
        }
        return updatedRows;
    }


    /**
     * Reads only the first row for this question_id, which could come from either level table's
     * question. With no row the result is false, and only a stored value of exactly 1 counts as
     * marked.
     */
    public boolean isQuestionMarked(Question question) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT marked FROM question_maker where question_id = ?", new String[]{String.valueOf(question.getId())});
        boolean marked = false;
        if (cursor.moveToFirst()) {
            marked = cursor.getInt(0) == 1;
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return marked;
    }
}
