/*
 * Browses the three tracks in track select (state 3). It checks that a locked one shows LOCKED and
 * that select, '5' and the left soft key leave it shut. It then reopens the screen and enters car
 * select with '5'.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackSelectTest {
    @Test
    public void browsesTheTracksAndOpensOnlyAnUnlockedOne() throws Exception {
        Game game = Game.start();
        game.keys(-5);
        game.await(3);
        assertEquals(0, game.get("trackIndex"));
        game.keys(-4, 54);
        assertEquals(2, game.get("trackIndex"));
        game.keys(56);
        assertEquals(0, game.get("trackIndex"));
        game.keys(-3);
        assertEquals(2, game.get("trackIndex"));
        game.keys(52, 50, -1);
        // After '4', '2' and up, the index is back at 2.
        assertEquals(2, game.get("trackIndex"));
        game.keys(-3);
        assertTrue(game.shown().contains("LOCKED"));
        game.keys(-5, 53, -6);
        assertEquals(3, game.get("gameState"));
        game.keys(-7);
        game.await(9);
        game.keys(-5);
        game.await(3);
        game.keys(53);
        game.await(2);
    }
}
