/*
 * Runs the question-audio screens against a throwaway HTTP server on a free localhost port and
 * checks which sources MediaPlayer is handed, and in what order. A test puts bodies in clips,
 * which the server handler looks up on each request, and registers each matching URL or downloaded
 * file with ShadowMediaPlayer so that it opens. played() then drains the shadows that the create
 * listener recorded. startServer must run before any activity opens, because it sets the system
 * property and the listener. Downloads finish asynchronously, so waitFor and waitForRequest poll
 * the cache and the request log before the cache is checked.
 */
package base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tortator.grammar.tenses.test.App;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.favorites.TorroMexActivity;
import com.tortator.grammar.tenses.test.model.Practice;
import com.tortator.grammar.tenses.test.model.Question;
import com.tortator.grammar.tenses.test.model.Test;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.tortator.grammar.tenses.test.practice.PracticeHardActivity;
import com.tortator.grammar.tenses.test.test.TestHardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cache.ImageComponent;
import grammar.database.EnglishDatabase;
import util.AppPrefs;

/**
 * Question audio (AudioBaseActivity's clip chains) on the test, practice and marked screens, served
 * by a local audio server that grammar.audio.server points at. ShadowMediaPlayer knows the length
 * of each clip the server has; a clip it does not know fails to open, as a missing one would.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioChainTest {
    /**
     * Created anew for each test in startServer and stopped in stopServer.
     */
    private HttpServer server;
    private String base;
    /**
     * Keyed by request path with its leading slash, such as "/Ivy/A.mp3". The handler reads it on
     * the server's thread while the test thread writes to it, so the map is a concurrent one.
     */
    private final Map<String, byte[]> clips = new ConcurrentHashMap<>();
    /**
     * Paths whose response is truncated to half of its bytes.
     */
    private final List<String> cutOff = new CopyOnWriteArrayList<>();
    /**
     * Every path the server received, in arrival order, including those answered with 404.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Filled by the create listener and emptied by played(), so each call to played() reports only
     * the players created since the previous call.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = clips.get(path);
            // A length of -1 sends no body with the 404. For a 200 the announced length is always
            // the full one, even for a cut-off clip, so the client gets fewer bytes than it was
            // promised.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                // a cut-off clip: the connection drops after half of it
                exchange.getResponseBody().write(body, 0, cutOff.contains(path) ? body.length / 2 : body.length);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The app gets the same address without the trailing slash.
        System.setProperty("grammar.audio.server", base.substring(0, base.length() - 1));
        // Each new player's shadow is appended as it is created, so played() lists the sources in
        // creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopServer() {
        // stop(0) waits for no open exchanges. Clearing the property keeps a stopped server's
        // address out of later tests.
        server.stop(0);
        System.clearProperty("grammar.audio.server");
    }

    /** The server has the clip (voice "Ivy", the default); returns its URL. */
    private String serve(String name) {
        // The body is not real audio: the shadow player never decodes it, and it only needs to
        // match the downloaded file byte for byte.
        clips.put("/Ivy/" + name, ("RIFF clip " + name).getBytes());
        return playable(base + "Ivy/" + name);
    }

    /** MediaPlayer can open this URL or file: a clip of 300 ms. */
    private static String playable(String source) {
        // Besides the 300 ms duration, the second argument gives a 20 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(300, 20));
        return source;
    }

    private String path(String url) {
        return url.substring(base.length() - 1);
    }

    /** The option chain of question id, all served but the clip named missing. */
    private List<String> serveChain(int id, String missing) {
        // Nine clips in playing order: the question, then each letter followed by its answer.
        List<String> urls = new ArrayList<>();
        for (String name : new String[]{"Ivy_question_" + id, "A", "Ivy_answera_" + id, "B", "Ivy_answerb_" + id,
                "C", "Ivy_answerc_" + id, "D", "Ivy_answerd_" + id}) {
            // A missing clip gets a URL but neither a server body nor media info, so the server
            // answers 404 and the player cannot open it.
            urls.add(name.equals(missing) ? base + "Ivy/" + name + ".mp3" : serve(name + ".mp3"));
        }
        return urls;
    }

    /** What MediaPlayer was given, in order (null: the source failed to open). */
    private List<String> played() {
        List<String> sources = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // A shadow with no source URI stands for a source that failed to open.
            sources.add(player.getSourceUri() == null ? null : player.getSourceUri().toString());
        }
        players.clear();
        return sources;
    }

    /** Opens the easy test number index as ListTestActivity.openTest does. */
    private TestHardActivity openTest(int index) {
        ArrayList<Test> tests = new EnglishDatabase(RuntimeEnvironment.getApplication()).getTests("easy");
        // The third test's zIndex is passed as the gate value, as the list screen does.
        return open(TestHardActivity.class, "test", tests.get(index), tests.get(2).getzIndex());
    }

    /**
     * setup() drives the activity through create, start and resume before it is returned.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, String key, Parcelable set, int gate) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, set);
        bundle.putInt("index_test_second", gate);
        bundle.putString("level", "easy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int firstQuestionId(int index) {
        Context context = RuntimeEnvironment.getApplication();
        EnglishDatabase db = new EnglishDatabase(context);
        return db.getTestQuestions(context, db.getTests("easy").get(index), "easy").get(0).getQuestion().getId();
    }

    private static void play() {
        // Runs 4 s of virtual time on the main looper. Nine 300 ms clips, each with a 20 ms
        // preparation, need about 2.9 s, so the whole chain fits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void waitFor(ImageComponent cache, String url) throws InterruptedException {
        // Polls for up to 200 × 25 ms = 5 s and returns quietly on timeout, leaving the assertions
        // that follow to fail.
        for (int i = 0; i < 200 && !cache.isCached(url); i++) Thread.sleep(25);
    }

    private void waitForRequest(String url) throws InterruptedException {
        for (int i = 0; i < 200 && !requests.contains(path(url)); i++) Thread.sleep(25);
        // Once the request has been seen, the extra 200 ms lets the app finish handling the
        // response before the cache is checked.
        Thread.sleep(200);
    }

    private static void toggleAudio(android.app.Activity activity) {
        activity.findViewById(R.id.btn_audio).performClick();
        // Idling runs the work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String upgradeOffer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the title view of the appcompat alert dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @org.junit.Test
    public void testScreenReadsQuestionAndOptionsFromTheServerThenFromTheCache() throws Exception {
        List<String> chain = serveChain(firstQuestionId(0), null);
        TestHardActivity activity = openTest(0);
        play();
        // The first run streams every clip from the server URLs.
        assertEquals(chain, played());

        // each clip was downloaded whole into the app's Downloads folder
        ImageComponent cache = App.getImageComponent(activity);
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        List<String> files = new ArrayList<>();
        for (String url : chain) {
            waitFor(cache, url);
            // Once a clip is cached, getAudioPath returns the local file path for its URL.
            File file = new File(cache.getAudioPath(url, true));
            assertEquals(downloads, file.getParentFile());
            assertArrayEquals(clips.get(path(url)), Files.readAllBytes(file.toPath()));
            // Each file is registered as playable so that the second run can open it.
            files.add(playable(file.getPath()));
        }

        // sound off (the line over the speaker shows), then on: the chain plays again, from the files
        toggleAudio(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLine).getVisibility());
        toggleAudio(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.viewLine).getVisibility());
        play();
        // The replay goes through the file paths, not the URLs.
        assertEquals(files, played());
    }

    @org.junit.Test
    public void aMissingClipEndsTheChainAndACutOffDownloadIsNotCached() throws Exception {
        List<String> chain = serveChain(firstQuestionId(0), "B");
        String question = chain.get(0);
        // Index 3 in the chain is the letter B clip.
        String missing = chain.get(3);
        cutOff.add(path(question));

        TestHardActivity activity = openTest(0);
        play();
        // question, A, answer a, then B fails to open: nothing after it plays
        assertEquals(Arrays.asList(question, chain.get(1), chain.get(2), null), played());
        // audioUrl is left at the clip that failed to open.
        assertEquals(missing, activity.audioUrl);
        // Answer b is never even requested, so the chain stops at the failure and does not skip
        // past it.
        assertFalse(requests.contains(path(chain.get(4))));

        ImageComponent cache = App.getImageComponent(activity);
        waitFor(cache, chain.get(1));
        waitFor(cache, chain.get(2));
        waitForRequest(missing);
        // The answer a clip, downloaded whole, is cached.
        assertTrue(cache.isCached(chain.get(2)));
        // Neither the truncated question nor the 404 clip is cached, and getAudioPath falls back
        // to returning the URL itself.
        for (String notCached : new String[]{question, missing}) {
            assertFalse(cache.isCached(notCached));
            assertEquals(notCached, cache.getAudioPath(notCached, true));
        }

        // played again: the cut-off question streams from the server again, A and answer a from files
        String letter = playable(cache.getAudioPath(chain.get(1), true));
        String answer = playable(cache.getAudioPath(chain.get(2), true));
        // Switching the sound off and then on again restarts the chain.
        toggleAudio(activity);
        toggleAudio(activity);
        play();
        assertEquals(Arrays.asList(question, letter, answer, null), played());
    }

    @org.junit.Test
    public void aWrongAnswerIsFollowedByTheRightOneInTheTestButNotInMarkedQuestions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EnglishDatabase db = new EnglishDatabase(context);
        Test test = db.getTests("easy").get(0);
        List<TestQuest> quests = db.getTestQuestions(context, test, "easy");
        // The first two questions get a wrong answer: answer b when a is correct, otherwise answer
        // a.
        for (TestQuest quest : quests.subList(0, 2)) {
            Question q = quest.getQuestion();
            quest.setAnswer_user(q.getAnswer_correct().equals(q.getAnswer_a()) ? q.getAnswer_b() : q.getAnswer_a());
            db.updateTestAnswer(quest, "easy");
        }
        test.setIs_finish(true);
        // Marking the test finished is what makes the review show answer feedback.
        db.updateTest(test);
        Question q = quests.get(0).getQuestion();
        // The correct letter in lower case, such as "C" becoming "c", names both the c_right clip
        // and the answerc clip.
        String letter = q.getAnswer_correctABCD().toLowerCase();
        List<String> feedback = Arrays.asList(serve("Ivy_question_" + q.getId() + ".mp3"), serve("77108.mp3"),
                serve(letter + "_right.mp3"), serve("Ivy_answer" + letter + "_" + q.getId() + ".mp3"));

        // the finished test, reviewed: question, "wrong", the right letter, the right answer
        Bundle bundle = new Bundle();
        // The test is reloaded from the database so that it carries the finished flag.
        bundle.putParcelable("test", db.getTests("easy").get(0));
        bundle.putString("level", "easy");
        bundle.putString("action", "review");
        Robolectric.buildActivity(TestHardActivity.class, new Intent(context, TestHardActivity.class).putExtras(bundle)).setup();
        play();
        assertEquals(feedback, played());

        // a marked question answered wrongly (premium audio): question, "wrong", and nothing more
        Question marked = quests.get(1).getQuestion();
        db.setQuestionMarked(marked, false);
        TorroMex torroMex = db.getMarkedQuestions().get(0);
        // The marked copy takes the same wrong answer that was saved for the second question.
        torroMex.setAnswer_user(quests.get(1).getAnswer_user());
        db.updateMarkedAnswer(torroMex);
        String markedQuestion = serve("Ivy_question_" + marked.getId() + ".mp3");
        // Served but expected not to play: on this screen nothing follows the second clip.
        serve(marked.getAnswer_correctABCD().toLowerCase() + "_right.mp3");
        // On the marked screen the second feedback clip plays from its downloaded file, so the
        // test waits for it to be cached.
        waitFor(App.getImageComponent(context), feedback.get(1));
        String wrong = playable(App.getImageComponent(context).getAudioPath(feedback.get(1), true));
        AppPrefs.setPremiumState(true);
        Robolectric.buildActivity(TorroMexActivity.class).setup();
        play();
        assertEquals(Arrays.asList(markedQuestion, wrong), played());
    }

    @org.junit.Test
    public void audioPlaysWhereTheUsersPlanAllowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        String first = base + "Ivy/Ivy_question_" + firstQuestionId(0) + ".mp3";
        String third = base + "Ivy/Ivy_question_" + firstQuestionId(2) + ".mp3";

        // free user, the third test (the gate): its audio starts, but the switch offers the upgrade
        TestHardActivity activity = openTest(2);
        // At the gate a free user's audio still starts playing.
        assertEquals(third, activity.audioUrl);
        toggleAudio(activity);
        assertEquals("Learning by audio", upgradeOffer());
        // The switch opened the upgrade offer instead of turning the sound off, so the free sound
        // preference stays on.
        assertTrue(AppPrefs.isSoundEnableFree());
        // the same on the third practice (opened as ListPracticeHardActivity does)
        EnglishDatabase db = new EnglishDatabase(context);
        ArrayList<Practice> practices = db.getPractices("easy");
        // A practice uses its own zIndex as the gate.
        PracticeHardActivity practice = open(PracticeHardActivity.class, "practice", practices.get(2), practices.get(2).getzIndex());
        assertEquals(base + "Ivy/Ivy_question_" + db.getPracticeQuestions(context, practices.get(2), "easy").get(0).getQuestion().getId() + ".mp3",
                practice.audioUrl);
        toggleAudio(practice);
        assertEquals("Learning by audio", upgradeOffer());

        // free user with sound switched off: silent until switched on
        AppPrefs.setSoundEnableFree(false);
        activity = openTest(0);
        // With free sound off, no clip is started.
        assertNull(activity.audioUrl);
        toggleAudio(activity);
        assertEquals(first, activity.audioUrl);
        // Switching the sound on also saves the preference as on.
        assertTrue(AppPrefs.isSoundEnableFree());

        // marked questions: silent for a free user
        db.setQuestionMarked(db.getTestQuestions(context, db.getTests("easy").get(0), "easy").get(0).getQuestion(), false);
        // The question just marked is the first one of test 0, which is why the premium run below
        // expects the first URL.
        assertNull(Robolectric.buildActivity(TorroMexActivity.class).setup().get().audioUrl);

        // premium user: the premium switch decides, on marked questions and on every test
        AppPrefs.setPremiumState(true);
        assertEquals(first, Robolectric.buildActivity(TorroMexActivity.class).setup().get().audioUrl);
        // Once the user is premium, this flag decides whether audio plays, and the free flag no
        // longer does.
        AppPrefs.setAudioOn(false);
        activity = openTest(2);
        assertNull(activity.audioUrl);
        toggleAudio(activity);
        assertEquals(third, activity.audioUrl);
        // Switching on from the test screen saves the premium flag as on.
        assertTrue(AppPrefs.isAudioOn());
    }
}
