/*
 * Switches sound and vibration off, wins Paris and exits. It then starts again on the same file
 * record store and checks that both switches, Paris's best time and Berlin's unlock came back.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavedSettingsTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void soundVibrationUnlockedTracksAndBestTimesComeBackAfterARestart() throws Exception {
        // the host's file record store lives in the user's home
        System.setProperty("user.home", home.getRoot().getPath());
        Game game = Game.start("--rms", "file");
        game.keys(-2, -2, -5);
        game.await(12);
        // Select switches sound off, down moves to vibration, select switches that off too, and
        // the right soft key goes back to the menu.
        game.keys(-5, -2, -5, -7);
        game.await(9);
        game.keys(-1, -1);
        game.race();
        game.finishRace();
        int paris = ((int[]) Game.field(game.canvas, "lapTimes"))[2];
        game.keys(-5);
        game.await(14);
        game.keys(-7);
        game.await(3);
        game.keys(-7);
        game.await(9);
        // Up from the first item wraps to exit.
        game.keys(-1, -5);

        Game again = Game.start("--rms", "file");
        assertFalse(again.canvas.soundOn);
        assertFalse(again.canvas.vibrationOn);
        assertEquals(paris, again.canvas.bestTimes[0]);
        again.keys(-5);
        again.await(3);
        assertEquals(1, again.get("trackIndex"));
    }
}
