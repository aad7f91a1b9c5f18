/*
 * Loads each track through the canvas's own resetRace and loadTrack. It checks the segment count,
 * the tunnel bounds in lapMarkers, and the edges of one height run and one bend.
 */
package minelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class TrackTablesTest {
    @Test
    public void buildsTheSegmentTablesOfParisBerlinAndLondon() throws Exception {
        Game game = Game.start();
        int[] lengths = {1147, 1321, 1508};
        int[][] tunnels = {{930, 990}, {510, 575, 1157, 1187}, {85, 153, 747, 1043, 1256, 1304}};
        // the first right-hand curve (height 1) and the first bend of each track, from its data
        int[][] curves = {{100, 110}, {80, 90}, {40, 50}};
        int[][] bends = {{150, 190, -1}, {160, 180, -3}, {60, 100, -1}};
        Field track = Game.field(RaceCanvas.class, "trackIndex");
        for (int t = 0; t < 3; t++) {
            track.setByte(game.canvas, (byte) t);
            // trackIndex is set first so that loadTrack builds that track after resetRace.
            game.call("resetRace");
            game.call("loadTrack");
            assertEquals(lengths[t], game.get("trackLength"));
            // lapMarkers holds each tunnel's start and end segments as a pair.
            assertArrayEquals(tunnels[t], (int[]) Game.field(game.canvas, "lapMarkers"));
            byte[] heights = (byte[]) Game.field(game.canvas, "trackHeights");
            // A run covers its start up to the segment before its end: 0 just before, 1 at its
            // first and last segments, 0 at the end segment.
            assertArrayEquals(new byte[] {0, 1, 1, 0}, new byte[] {heights[curves[t][0] - 1], heights[curves[t][0]], heights[curves[t][1] - 1], heights[curves[t][1]]});
            byte[] bend = (byte[]) Game.field(game.canvas, "trackBends");
            byte value = (byte) bends[t][2];
            assertArrayEquals(new byte[] {0, value, value, 0}, new byte[] {bend[bends[t][0] - 1], bend[bends[t][0]], bend[bends[t][1] - 1], bend[bends[t][1]]});
        }
    }
}
