package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Pauses a running race and walks the pause menu's rows with wrap. It opens options and comes back
 * to the same race position, resumes, then quits to the main menu from the last row.
 */
public class PauseMenuTest {
    @Test
    public void pausesAndResumesTheSameRaceOrGoesBackToTheTitle() throws Exception {
        Game game = Game.start();
        game.race();
        game.press(50);
        Thread.sleep(1500);
        game.keys(-6);
        game.await(8);
        int segment = game.get("segmentIndex");
        int time = game.get("raceTime");
        game.keys(-2, 57);
        // Down and '9' each step one row, from 0 to 2; one more down wraps to 0.
        assertEquals(2, game.get("settingsRow"));
        game.keys(-2);
        assertEquals(0, game.get("settingsRow"));
        game.keys(-1, 50);
        assertEquals(1, game.get("settingsRow"));
        game.keys(-5);
        game.await(12);
        game.keys(-7);
        game.await(8);
        // Visiting the options leaves the paused race untouched.
        assertEquals(segment, game.get("segmentIndex"));

        game.keys(-7);
        game.await(5);
        Thread.sleep(1000);
        // The resumed race moves on from where it stopped and is still in lap 1.
        assertTrue(game.get("segmentIndex") > segment && game.get("raceTime") > time);
        assertEquals(1, game.get("lapNumber"));
        game.keys(-7);
        game.await(8);
        game.keys(53);
        game.await(5);
        game.keys(-6, -1);
        game.await(8);
        game.keys(-5);
        game.await(9);
    }
}
