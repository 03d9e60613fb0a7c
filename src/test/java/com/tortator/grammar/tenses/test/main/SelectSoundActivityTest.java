/*
 * Opens the voice chooser from Home's drawer and checks both the stored choice and the preview
 * playback. A local HttpServer is set as the audio base URL through a system property. The server
 * answers every path with 404 and only records the path, so the test checks the URL handed to
 * MediaPlayer and the path requested, not any audio. The try/finally stops the server and clears
 * the property so other tests see the default again.
 */
package com.tortator.grammar.tenses.test.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tortator.grammar.tenses.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.AppPrefs;

/** Voice choice from Home's drawer: a row tap stores the voice, the play button previews a clip from the audio server. */
@RunWith(RobolectricTestRunner.class)
public class SelectSoundActivityTest {

    @Test
    public void choosesAndPreviewsVoices() throws Exception {
        List<String> requested = new CopyOnWriteArrayList<>();
        // Port 0 makes the system pick a free port, and a backlog of 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Requests arrive on the server's own threads, which is why the recorded paths sit in a
        // CopyOnWriteArrayList.
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The base URL is built from the port that was actually bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("grammar.audio.server", base);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every MediaPlayer created during the test is recorded through its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Any data source reports a 1000 ms duration and no preparation delay, so preparing
        // succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.lnSelectSound).performClick();
            SelectSoundActivity sound = Robolectric.buildActivity(SelectSoundActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();

            // Nothing chosen yet: the third voice is ticked and is the stored one
            assertEquals(View.VISIBLE, sound.findViewById(R.id.ic_tick_3).getVisibility());
            // Before any choice the stored voice is the third one's.
            assertEquals("Ivy", AppPrefs.getVoiceName());
            // Tapping the first row stores its voice and moves the tick to that row.
            sound.findViewById(R.id.rltClass1).performClick();
            assertEquals("en-US-Wavenet-D", AppPrefs.getVoiceName());
            assertEquals(View.VISIBLE, sound.findViewById(R.id.ic_tick).getVisibility());
            assertEquals(View.GONE, sound.findViewById(R.id.ic_tick_3).getVisibility());

            // Preview of the second voice: its clip from the audio server plays, the choice stays
            sound.findViewById(R.id.ic_play_2).performClick();
            // The preview URL is the base, then the voice name as a folder, then the clip named
            // voice + "_question_1.mp3".
            String url = base + "en-US-Wavenet-F/en-US-Wavenet-F_question_1.mp3";
            // The preview creates exactly one player.
            assertEquals(1, players.size());
            assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
            // Idling lets the prepared callback start playback.
            ShadowLooper.idleMainLooper();
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            // Only the previewed row shows its playing animation.
            assertEquals(View.VISIBLE, sound.findViewById(R.id.animSound_2).getVisibility());
            assertEquals(View.GONE, sound.findViewById(R.id.animSound).getVisibility());
            // Previewing does not change the stored choice.
            assertEquals("en-US-Wavenet-D", AppPrefs.getVoiceName());
            // The download runs off the main looper, so this polls up to 5 seconds (50 × 100 ms)
            // for the server to see the request.
            for (int i = 0; i < 50 && requested.isEmpty(); i++) Thread.sleep(100); // the clip's download
            assertEquals("/en-US-Wavenet-F/en-US-Wavenet-F_question_1.mp3", requested.get(0));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
            System.clearProperty("grammar.audio.server");
        }
    }
}
