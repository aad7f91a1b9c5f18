/*
 * Moves the menu cursor with wrap at both ends, then opens each item and returns with the right
 * soft key. The cursor stays where it was, so each down steps on to the next item.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void movesThroughTheItemsWithWrapAndOpensEach() throws Exception {
        Game game = Game.start();
        game.keys(-1);
        assertEquals(5, game.get("menuIndex"));
        game.keys(-2);
        assertEquals(0, game.get("menuIndex"));
        // '8' steps down and '2' steps up: 0, 1, 2, then back to 1.
        game.keys(56, 56, 50);
        assertEquals(1, game.get("menuIndex"));
        game.keys(53);
        game.await(13);
        game.keys(-7);
        game.await(9);
        game.keys(-2, -6);
        game.await(12);
        game.keys(-7);
        game.await(9);
        game.keys(-2, -5);
        game.await(10);
        game.keys(-7);
        game.await(9);
        game.keys(-2, -5);
        game.await(11);
        game.keys(-7);
        game.await(9);
        game.keys(-2, -2, -5);
        game.await(3);
    }
}
