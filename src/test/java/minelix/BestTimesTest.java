/*
 * Opens the best-times screen (state 13) from the second menu item, checks that every track lists
 * the default time, then scrolls both ways and leaves with the left soft key.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BestTimesTest {
    @Test
    public void showsEachTracksBestTimeAndScrolls() throws Exception {
        Game game = Game.start();
        game.keys(-2, -5);
        game.await(13);
        assertTrue(game.shown().contains("Paris :\n   99'59''00\n\nBerlin :\n   99'59''00\n\nLondon :\n   99'59''00\n"));
        game.keys(-2, -2, -2, -2, -2, -2);
        // Six downs overrun the text, so scrollY holds at its bottom.
        int bottom = game.get("scrollY");
        assertTrue(bottom > 0 && bottom < 6);
        game.keys(56);
        assertEquals(bottom, game.get("scrollY"));
        game.keys(-1, -1, -1, -1, -1, 50, 50);
        assertEquals(0, game.get("scrollY"));
        game.keys(-6);
        game.await(9);
    }
}
