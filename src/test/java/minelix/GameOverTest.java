/*
 * Starts a race and waits until fuel falls below 1, then checks that game over (state 7) plays
 * sound 3 and that '5' returns to the main menu.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void anEmptyTankEndsTheGameAndAKeyGoesBackToTheMainMenu() throws Exception {
        Game game = Game.start();
        game.race();
        game.awaitPast("fuel", 1, false);
        game.await(7);
        assertEquals(3, game.sound());
        game.keys(53);
        game.await(9);
    }
}
