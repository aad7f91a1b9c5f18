/*
 * Checks SaveStore on an empty store: the last string reads as empty and an overwrite does
 * nothing. Appends add records, and writeLastString replaces only the newest record.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStoreTest {
    @Test
    public void appendsReadsAndOverwritesTheLastRecord() throws Exception {
        Game.start();
        SaveStore store = new SaveStore("SaveStoreTest");
        assertEquals(0, store.getRecordCount());
        assertEquals("", store.readLastString());
        // with no record yet there is nothing to overwrite
        store.writeLastString("lost");
        assertEquals(0, store.getRecordCount());
        store.appendString("first");
        store.appendString("second");
        assertEquals(2, store.getRecordCount());
        assertEquals("second", store.readLastString());
        store.writeLastString("third");
        assertEquals(2, store.getRecordCount());
        // A new SaveStore on the same name sees the overwrite, so it reached the record store.
        assertEquals("third", new SaveStore("SaveStoreTest").readLastString());
    }
}
