/*
 * Races all three tracks in order. Each finish plays sound 4 and raises unlockedTracks by one, up
 * to 2. The record saves each track's own best lap, while untouched tracks keep 89985.
 */
package minelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishTest {
    @Test
    public void eachFinishUnlocksTheNextTrackAndKeepsThatTracksOwnBestTime() throws Exception {
        Game game = Game.start();
        game.race();
        // a short first lap from just before the line, then a longer last one: the best lap is kept
        Game.field(RaceCanvas.class, "segmentIndex").setInt(game.canvas, game.get("trackLength") - 30);
        game.press(-1);
        game.awaitPast("lapNumber", 1, true);
        int paris = ((int[]) Game.field(game.canvas, "lapTimes"))[0];
        game.awaitPast("raceTime", paris, true);
        game.finishRace();
        assertEquals(4, game.sound());
        assertEquals(1, game.get("unlockedTracks"));
        // Record fields are sound, vibration and unlocked tracks, then the Paris, Berlin and
        // London best times; the padding stars are stripped here.
        assertEquals("true/true/1/" + paris + "/89985/89985/", new SaveStore("N60_EN_ROADRACER").readLastString().replace("*", ""));

        game.keys(-5);
        game.await(14);
        game.keys(-2);
        // Screen 14 scrolls: one down gives scrollY 1, and two ups stop at 0.
        assertEquals(1, game.get("scrollY"));
        game.keys(-1, -1);
        assertEquals(0, game.get("scrollY"));
        game.keys(-7);
        game.await(3);
        // Track select now opens on the newly unlocked Berlin, index 1.
        assertEquals(1, game.get("trackIndex"));
        game.raceShownTrack();
        game.finishRace();
        // Berlin's best is its third lap, the one that finishRace's jump cuts short.
        int berlin = ((int[]) Game.field(game.canvas, "lapTimes"))[2];

        game.keys(53);
        game.await(14);
        game.keys(-6);
        game.await(3);
        assertEquals(2, game.get("trackIndex"));
        game.raceShownTrack();
        // London's first tunnel runs from segment 85 to 153; inside it the sky is dark
        game.press(-1);
        game.awaitPast("segmentIndex", 110, true);
        Thread.sleep(200);
        assertEquals(0x421a12, Game.pixel(48, 12));
        game.finishRace();
        int london = ((int[]) Game.field(game.canvas, "lapTimes"))[2];
        assertTrue(london > berlin);
        assertEquals(2, game.get("unlockedTracks"));
        assertEquals("true/true/2/" + paris + "/" + berlin + "/" + london + "/", new SaveStore("N60_EN_ROADRACER").readLastString().replace("*", ""));
    }
}
