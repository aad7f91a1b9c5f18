/*
 * Browses car select (state 2) and checks which car index each key leaves chosen. It then backs
 * out, picks a car with '6' and '5', and races it to check that the race uses that car's top
 * speed.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CarSelectTest {
    @Test
    public void browsesTheCarsAndRacesTheChosenOne() throws Exception {
        Game game = Game.start();
        game.keys(-5);
        game.await(3);
        game.keys(-5);
        game.await(2);
        game.keys(-3, 52);
        assertEquals(2, game.get("selectedCar"));
        game.keys(50);
        assertEquals(0, game.get("selectedCar"));
        game.keys(-4, 56, -2);
        assertEquals(0, game.get("selectedCar"));
        game.keys(-7);
        game.await(3);
        game.keys(-5);
        game.await(2);
        game.keys(54);
        game.keys(53);
        game.await(4);
        game.await(5);
        // Up is held for five seconds so that speed settles at the car's top.
        game.press(-1);
        Thread.sleep(5000);
        // the third car's top speed is 930; the first one's is 1000 and the second one's 900
        assertEquals(930, game.get("speed"));
    }
}
