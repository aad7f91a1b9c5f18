/*
 * Drives the first track, checking the countdown's length and eight opponents moving. It also
 * checks acceleration with fuel use, coasting and braking, the first checkpoint's refill and
 * vibration, and the road edge.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RaceTest {
    @Test
    public void drivesALapWithFuelCheckpointsOpponentsAndTheRoadEdge() throws Exception {
        Game game = Game.start();
        game.keys(-5);
        game.await(3);
        game.keys(-5);
        game.await(2);
        long countdown = System.currentTimeMillis();
        game.keys(-5);
        game.await(4);
        game.await(5);
        countdown = System.currentTimeMillis() - countdown;
        assertTrue(countdown > 2500 && countdown < 6000);
        assertEquals(8, game.get("opponentCount"));
        // A copy is taken because the live array is compared again later to see that the opponents
        // moved.
        int[] opponents = ((int[]) Game.field(game.canvas, "opponentSegments")).clone();

        game.press(50);
        Thread.sleep(2500);
        assertTrue(game.get("speed") > 400);
        assertTrue(game.get("fuel") < 42 && game.get("fuel") > 38);
        assertFalse(Arrays.equals(opponents, (int[]) Game.field(game.canvas, "opponentSegments")));
        game.release(50);
        int speed = game.get("speed");
        Thread.sleep(300);
        assertTrue(game.get("speed") < speed);
        speed = game.get("speed");
        game.press(53);
        Thread.sleep(300);
        // '5' brakes harder than coasting, losing over 60 in 300 ms.
        assertTrue(game.get("speed") < speed - 60);
        game.release(53);

        game.press(-1);
        int fuel = game.get("fuel");
        // Polls every 5 ms so that fuel holds the last level before nextCheckpoint leaves 0; the
        // refill must exceed that level by 21 or more.
        for (long end = System.currentTimeMillis() + 40000; game.get("nextCheckpoint") == 0 && System.currentTimeMillis() < end; Thread.sleep(5))
            fuel = game.get("fuel");
        assertTrue(game.get("fuel") >= fuel + 21);
        assertEquals(287, game.get("segmentIndex"));
        assertTrue(game.get("turnTimer") > 0);
        assertTrue(Game.vibrated());

        game.press(49);
        Thread.sleep(2000);
        // Holding '1' steers left until lateralOffset stops at the edge, -75, where speed falls
        // below 600.
        assertEquals(-75, game.get("lateralOffset"));
        assertTrue(game.get("speed") < 600);
        game.release(49);

        game.keys(55, 42);
        fuel = game.get("fuel");
        Thread.sleep(2500);
        // After '7' then '*', fuel no longer drops.
        assertEquals(fuel, game.get("fuel"));
    }
}
