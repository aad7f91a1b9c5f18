package minelix;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstLaunchWritesTheDefaultSettingsAndReachesTheMainMenu() throws Exception {
        Game game = Game.start();
        assertEquals(0, game.get("menuIndex"));
        RecordStore store = RecordStore.openRecordStore("N60_EN_ROADRACER", false);
        assertEquals(1, store.getNumRecords());
        assertEquals("true/true/0/89985/89985/89985/**********", new SaveStore("N60_EN_ROADRACER").readLastString());
    }
}
