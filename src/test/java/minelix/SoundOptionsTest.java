/*
 * Turns sound and vibration off in the options screen (state 12) and checks the saved record. It
 * then races into the road edge and checks that the phone neither vibrated nor played the finish
 * sound.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundOptionsTest {
    @Test
    public void switchesSoundAndVibrationSavesThemAndSilencesTheRace() throws Exception {
        Game game = Game.start();
        game.keys(-2, -2, 53);
        game.await(12);
        assertEquals(1, game.sound());
        game.keys(-2, 57, -1);
        assertEquals(1, game.get("optionRow"));
        game.keys(50);
        assertEquals(0, game.get("optionRow"));
        // After select, right and left on the sound row, sound ends off.
        game.keys(-5, -4, -3);
        assertFalse(game.canvas.soundOn);
        game.keys(-2, 54);
        assertFalse(game.canvas.vibrationOn);
        game.keys(-7);
        game.await(9);
        // Leaving the options saves the record with both switches off.
        assertEquals("false/false/0/89985/89985/89985/", new SaveStore("N60_EN_ROADRACER").readLastString().replace("*", ""));

        game.keys(-1, -1);
        game.race();
        game.press(50);
        Thread.sleep(3000);
        game.press(49);
        Thread.sleep(1500);
        game.release(49);
        game.release(50);
        game.finishRace();
        assertFalse(Game.vibrated());
        // the last sound is still the one that opening the options played, not the finish sound
        assertEquals(1, game.sound());
    }
}
