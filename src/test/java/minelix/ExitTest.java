/*
 * Picks the main menu's last item by moving up from the first, which wraps, and checks that the
 * host's launcher takes over.
 */
package minelix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {
    @Test
    public void exitGameHandsTheScreenBackToTheHost() throws Exception {
        Game game = Game.start();
        game.keys(-1, -5);
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
