/*
 * Opens the instructions (state 10) and the about text (11), checks that each shows its text and
 * scrolls, and returns to the menu with '5' and select.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void showsTheInstructionsAndTheAboutTextScrollableAndGoesBack() throws Exception {
        Game game = Game.start();
        game.keys(-2, -2, -2, -5);
        game.await(10);
        assertTrue(game.shown().contains("3 laps"));
        game.keys(56, -2);
        // Both '8' and down scroll one step each.
        assertEquals(2, game.get("scrollY"));
        game.keys(-1);
        assertEquals(1, game.get("scrollY"));
        game.keys(53);
        game.await(9);
        game.keys(-2, -5);
        game.await(11);
        assertTrue(game.shown().contains("Road Racer"));
        game.keys(-2);
        assertEquals(1, game.get("scrollY"));
        game.keys(-5);
        game.await(9);
    }
}
