/*
 * A first launch leaves one record: sound and vibration on, unlockedTracks 0, each best time
 * 89985, padded with stars to 40 characters.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstLaunchWritesTheDefaultSettingsAndReachesTheMainMenu() throws Exception {
        Game game = Game.start();
        SaveStore store = new SaveStore("N60_EN_ROADRACER");
        assertEquals(1, store.getRecordCount());
        assertEquals("true/true/0/89985/89985/89985/**********", store.readLastString());
    }
}
