/*
 * Checks the settings text that encodeSettings writes and parseSettings reads: six slash-ended
 * fields for sound, vibration, unlocked tracks and three best times, padded with stars.
 */
package minelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTextTest {
    /**
     * One game serves both tests and is started once; each test sets the fields it checks.
     */
    private static Game game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        game = Game.start();
    }

    @Test
    public void writesEveryFieldEndedBySlashPaddedToFortyAndReadsItBack() throws Exception {
        game.canvas.soundOn = false;
        game.canvas.bestTimes = new int[] {1, 22, 333};
        Field unlocked = Game.field(RaceCanvas.class, "unlockedTracks");
        unlocked.setByte(game.canvas, (byte) 2);
        String text = (String) game.call("encodeSettings");
        // The six fields take 22 characters, so 18 stars bring the text to 40.
        assertEquals("false/true/2/1/22/333/******************", text);

        game.canvas.soundOn = true;
        game.canvas.bestTimes = new int[] {89985, 89985, 89985};
        unlocked.setByte(game.canvas, (byte) 0);
        game.call("parseSettings", text);
        assertFalse(game.canvas.soundOn);
        assertEquals(2, game.get("unlockedTracks"));
        assertArrayEquals(new int[] {1, 22, 333}, game.canvas.bestTimes);
    }

    @Test
    public void stopsAtAFieldThatIsNoNumberAndIgnoresTextAfterTheLastSlash() throws Exception {
        game.canvas.bestTimes = new int[] {89985, 89985, 89985};
        // Parsing sets sound and vibration, then stops at x, so the best times stay as they were.
        game.call("parseSettings", "true/false/x/5/6/7/");
        assertTrue(game.canvas.soundOn);
        assertFalse(game.canvas.vibrationOn);
        assertArrayEquals(new int[] {89985, 89985, 89985}, game.canvas.bestTimes);
        // Only fields ended by a slash count, so the 7 is dropped and London keeps 89985.
        game.call("parseSettings", "true/true/1/5/6/7");
        assertEquals(1, game.get("unlockedTracks"));
        assertArrayEquals(new int[] {5, 6, 89985}, game.canvas.bestTimes);
    }
}
