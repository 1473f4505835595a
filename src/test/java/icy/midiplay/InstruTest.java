/*
 * Tests Instru's note playback under Robolectric, with shadow MediaPlayers that fake the audio
 * files. The test expects that a note whose file cannot be opened releases its player without
 * blocking later notes. While a note is still playing, further play calls must create no player.
 * Once the 100 ms note completes and its player is released, play works again. A bare handler
 * message plays mid.mid on a fresh player.
 */
package icy.midiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstruTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Registers media info for the named file in the app's files directory: 100 ms long, with no
     * preparation delay. Paths never registered, such as mid9.mid, cannot be opened.
     */
    private String file(String name) {
        String path = app.getFileStreamPath(name).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        return path;
    }

    /**
     * Checks that exactly count players exist and that the newest one has the path's data source
     * and is playing.
     */
    private void assertPlaying(int count, String path) {
        assertEquals(count, players.size());
        MediaPlayer player = players.get(count - 1);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void playIgnoresCallsUntilTheNoteCompletes() {
        // Records every created player in creation order, so players.get(i) is the (i+1)th player
        // Instru made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String mid3 = file("mid3.mid");
        String mid4 = file("mid4.mid");
        Instru instru = new Instru(app);

        // A note that can't be opened releases its player and blocks nothing.
        instru.play(9);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        instru.play(3);
        assertPlaying(2, mid3);
        instru.play(4);
        assertEquals(2, players.size());

        // Idling 200 ms runs past the 100 ms note, so completion fires and the player is released.
        // Only then does play(4) make a third player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        instru.play(4);
        assertPlaying(3, mid4);

        // Each message plays mid.mid on a new player, whatever the last one is doing.
        String mid = file("mid.mid");
        // An empty message is enough to trigger playback; the handler does not depend on the
        // message's content.
        instru.handler.sendMessage(Message.obtain());
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(4, mid);
    }
}
