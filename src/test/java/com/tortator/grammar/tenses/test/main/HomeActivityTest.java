/*
 * Drives the home screen against the bundled lesson database. The topic list is compared with a
 * grouping query run directly on that database, and taps, dialogs and drawer items are checked
 * through the intents they start and the rows they leave. The helpers read the RecyclerView's
 * attached rows as "category|count|state" strings, let the drawer animation finish, and run SQL
 * through EnglishDatabase so tests can seed or verify the ISLEARN column. Main-looper idles come
 * before every read so that posted work has run.
 */
package com.tortator.grammar.tenses.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.learn.TopicActivity;
import com.tortator.grammar.tenses.test.model.Topic;
import com.tortator.grammar.tenses.test.practice.ListPracticeHardActivity;
import com.tortator.grammar.tenses.test.test.ListTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import grammar.database.EnglishDatabase;

/** Home: topic groups and their lessons, reset, drawer actions, Back with the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the store-app link that the rate actions are expected to open, built from this
     * package's name.
     */
    private final String store = "market://details?id=" + app.getPackageName();

    private static ActivityController<HomeActivity> startHome() {
        // rows() sees only attached children, so the taller screen qualifier makes every group row
        // lay out; on a short screen lower rows would be missing.
        RuntimeEnvironment.setQualifiers("h800dp"); // room for every topic row
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** The visible topic rows: "category|Learned n/m Lessons|state". */
    private static List<String> rows(HomeActivity home) {
        // Idling here lets changes made since the last read, such as a resume or a reset, reach
        // the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup list = home.findViewById(R.id.recycle_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows with a title view are counted; the one without it is skipped.
            if (row.findViewById(R.id.tvTitle) == null) continue; // the (unfilled) native-ad row
            rows.add(text(row, R.id.tvTitle) + "|" + text(row, R.id.tv_count_do) + "|" + text(row, R.id.tvState));
        }
        return rows;
    }

    /** Draws frames so the drawer's slide animation runs to its end. */
    private static void settle(HomeActivity home) {
        // A 1x1 bitmap is enough, because drawing the decor view is what advances DrawerLayout's
        // settling slide. Thirty frames with 20 ms idles each cover about 600 ms of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            home.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tapRow(HomeActivity home, String category) {
        ViewGroup list = home.findViewById(R.id.recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // The first row whose title equals the category is clicked.
            if (title != null && category.equals(((TextView) title).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // A category that is not on screen fails the test instead of silently doing nothing.
        throw new AssertionError("no row " + category);
    }

    private SQLiteDatabase db() {
        // Each call opens its own connection, so every caller closes it with try-with-resources.
        return new EnglishDatabase(app).getWritableDatabase();
    }

    private int count(String sql, String... args) {
        // The query must return at least one row; only its first column is read as an int.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void write(String sql, Object... values) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql, values);
        }
    }

    private AlertDialog latestDialog() {
        // The cast requires the latest dialog to be an AppCompat AlertDialog, so any other dialog
        // kind fails here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dismissal and any work the listener posts finish before
        // the test checks results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void topicGroupsOpenTheirLessonsAndShowWhatIsLearned() {
        // One row per category of the asset database, in topic order, with its lesson count.
        List<String> expected = new ArrayList<>();
        // Ordering by min(topic) sorts groups by their first lesson, which is the order the home
        // list should show. On the untouched database every group reads "Learned 0/n Lessons" with
        // state Learn.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("SELECT name_category, count(*) FROM dataenglish GROUP BY name_category ORDER BY min(topic)", null)) {
            while (c.moveToNext()) expected.add(c.getString(0) + "|Learned 0/" + c.getInt(1) + " Lessons|Learn");
        }
        // The bundled database is expected to hold three categories; the later index 2 refers to
        // the last of them.
        assertEquals(3, expected.size());
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        assertEquals(expected, rows(home));

        // The last group (below the ad slot) opens TopicActivity with that category's topics.
        tapRow(home, "Future Tenses");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the category's lessons as a parcelable list under "topics".
        ArrayList<Topic> topics = intent.getParcelableArrayListExtra("topics");
        List<String> names = new ArrayList<>();
        for (Topic topic : topics) {
            assertEquals("Future Tenses", topic.getNameCategory());
            names.add(topic.getNameSubCategory());
        }
        // Lessons keep their topic order inside the group.
        assertEquals(Arrays.asList("Future Simple (will)", "Be Going To", "Future Continuous", "Future Perfect"), names);

        // One tab per lesson, the category as title, the lesson text on its page.
        TopicActivity lesson = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Future Tenses", text(lesson.getWindow().getDecorView(), R.id.timeCounter));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.viewTab).getVisibility());
        // The tab layout's first child holds the tab views, hence the nested getChildAt(0).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) lesson.findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) assertEquals(names.get(i), ((TextView) tabs.getChildAt(i)).getText().toString());
        boolean shown = false;
        // The ViewPager can hold several pages, so the page for the first lesson is found by the
        // topic in its arguments.
        for (Fragment page : lesson.getSupportFragmentManager().getFragments()) {
            Topic topic = page.requireArguments().getParcelable("topic");
            if (topic.getId() != topics.get(0).getId()) continue;
            // The lesson detail is HTML, so the expected text is its fromHtml rendering as a
            // string.
            assertEquals(Html.fromHtml(topics.get(0).getDetail()).toString(), text(page.requireView(), R.id.tvLesson));
            shown = true;
        }
        assertTrue(shown);

        // The shown lesson is learned; swiping to the third marks it too.
        ((ViewPager) lesson.findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The selected tab is drawn white and the others black.
        assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        // The first and the third lessons, the two that were selected, are stored as learned.
        assertEquals(2, count("SELECT count(*) FROM dataenglish WHERE ISLEARN = 1 AND id IN (?, ?)",
                String.valueOf(topics.get(0).getId()), String.valueOf(topics.get(2).getId())));
        // Pausing and resuming Home makes it re-read progress from the database.
        controller.pause().resume();
        // Two of the four lessons learned gives the state "Continue", between "Learn" at 0 and
        // "Learned" at all.
        expected.set(2, "Future Tenses|Learned 2/4 Lessons|Continue");
        assertEquals(expected, rows(home));
    }

    @Test
    public void resetAsksFirstThenClearsTheLearnedLessons() {
        // All four Present Tenses lessons are marked learned before Home starts, so the first row
        // opens fully learned.
        write("UPDATE dataenglish SET ISLEARN = 1 WHERE name_category = ?", "Present Tenses");
        HomeActivity home = startHome().get();
        assertEquals("Present Tenses|Learned 4/4 Lessons|Learned", rows(home).get(0));

        home.findViewById(R.id.imgReset).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Do you want to reset all the lessons?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Cancelling the confirmation leaves the stored progress as it was.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Present Tenses|Learned 4/4 Lessons|Learned", rows(home).get(0));

        home.findViewById(R.id.imgReset).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Present Tenses|Learned 0/4 Lessons|Learn", rows(home).get(0));
        // A confirmed reset clears ISLEARN on every row of the table, not only the shown category.
        assertEquals(0, count("SELECT count(*) FROM dataenglish WHERE ISLEARN <> 0"));
    }

    @Test
    public void drawerActionsStartTheirIntents() {
        HomeActivity home = startHome().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The home button opens the drawer; settle lets the slide finish so isDrawerOpen reports
        // the final state.
        home.findViewById(R.id.btn_home).performClick();
        settle(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The feedback item starts a send intent aimed at one mail package and also closes the
        // drawer.
        home.findViewById(R.id.lnFeedbackApp).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settle(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        home.findViewById(R.id.lnMoreApp).performClick();
        // The more-apps item opens the developer page in the store app.
        assertEquals(Uri.parse("market://developer?id=example-developer"), shadowOf(home).getNextStartedActivity().getData());

        home.findViewById(R.id.lnShareApp).performClick();
        // Sharing wraps a send intent in a chooser, and the text ends with the app's web store
        // link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        home.findViewById(R.id.lnRateApp).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(store), rate.getData());
    }

    @Test
    public void backClosesTheDrawerThenOffersRatingOrExit() {
        HomeActivity home = startHome().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.btn_home).performClick();
        settle(home);
        // With the drawer open, the first Back only closes it and shows no dialog.
        home.onBackPressed();
        settle(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed, Back shows the rate dialog instead of leaving.
        home.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // Rating opens the store link and closes the dialog, but the activity keeps running.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(store), shadowOf(home).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Declining to rate finishes the activity.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutMailOrStoreAppsTheFallbacksOpen() {
        // Only a browser is installed: market:// links fall back to the web store, mail to a chooser.
        shadowOf(app).checkActivities(true);
        // Only the chooser and the two web URLs get a handler; the market links and the
        // mail-app-specific intent stay unresolved.
        for (Intent handled : new Intent[]{new Intent(Intent.ACTION_CHOOSER),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example-developer")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()))}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "android";
            info.activityInfo.name = "Handler";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(handled, info);
        }
        HomeActivity home = startHome().get();
        home.findViewById(R.id.lnFeedbackApp).performClick(); // no mail app: a chooser of plain text
        // The chooser wraps the fallback mail intent, which keeps the recipient.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        home.findViewById(R.id.lnMoreApp).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=example-developer", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.lnRateApp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.onBackPressed();
        // The rate dialog's positive button also falls back to the web store link.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLastTopicOfAnotherCategoryIsAGroupOfItsOwn() {
        // A thirteenth row with a new category and the highest topic number is added before Home
        // builds its groups.
        write("INSERT INTO dataenglish (id, name_category, detail, name_sub_category, topic, ISLEARN) VALUES (?, ?, ?, ?, ?, 0)",
                13, "Mixed Tenses", "<b>Review</b><br>All twelve tenses.", "Tense Review", 13);
        HomeActivity home = startHome().get();
        List<String> rows = rows(home);
        // The new category becomes a fourth group after Future Tenses, and the existing counts
        // stay unchanged.
        assertEquals(4, rows.size());
        assertEquals("Future Tenses|Learned 0/4 Lessons|Learn", rows.get(2));
        assertEquals("Mixed Tenses|Learned 0/1 Lessons|Learn", rows.get(3));

        // A single lesson shows without a tab strip, and is learned.
        tapRow(home, "Mixed Tenses");
        TopicActivity lesson = Robolectric.buildActivity(TopicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A category with one lesson hides the tab strip.
        assertEquals(View.GONE, lesson.findViewById(R.id.viewTab).getVisibility());
        // The HTML detail renders as plain text: the bold tags vanish and <br> becomes a newline.
        assertEquals("Review\nAll twelve tenses.", text(lesson.getWindow().getDecorView(), R.id.tvLesson));
        // Opening the lesson marks it learned; count() returns the first column of the first row,
        // which here is ISLEARN itself.
        assertEquals(1, count("SELECT ISLEARN FROM dataenglish WHERE id = 13"));
        lesson.findViewById(R.id.test_now).performClick();
        assertEquals(ListTestActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
        lesson.findViewById(R.id.practice_now).performClick();
        assertEquals(ListPracticeHardActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
        // The back button finishes the lesson screen.
        lesson.findViewById(R.id.btn_back).performClick();
        assertTrue(lesson.isFinishing());
        // A new Home instance reads the stored progress afresh.
        HomeActivity again = startHome().get();
        assertEquals("Mixed Tenses|Learned 1/1 Lessons|Learned", rows(again).get(3));

        // The reset's regrouping keeps it apart too.
        again.findViewById(R.id.imgReset).performClick();
        // After a confirmed reset the list is regrouped, and the single-lesson category stays a
        // group of its own.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mixed Tenses|Learned 0/1 Lessons|Learn", rows(again).get(3));
    }
}
