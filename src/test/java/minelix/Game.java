package minelix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's Headless host and sends it keys as the host does. */
class Game {
    final RaceCanvas canvas;

    private Game(RaceCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts the game with a 96x65 screen and waits until its main menu shows. */
    static Game start(String... hostArgs) throws Exception {
        String[] args = new String[hostArgs.length + 5];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        System.arraycopy(new String[] {"--usesystemclassloader", "--resizableDevice", "96", "65", "minelix.RoadRacerMIDlet"}, 0, args, hostArgs.length, 5);
        Headless.main(args);
        RaceCanvas canvas = null;
        for (long end = System.currentTimeMillis() + 10000; canvas == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof RoadRacerMIDlet && Display.getDisplay(midlet).getCurrent() instanceof RaceCanvas)
                canvas = (RaceCanvas) Display.getDisplay(midlet).getCurrent();
        }
        Game game = new Game(canvas);
        game.await(9);
        return game;
    }

    /** Presses and releases each key in turn, through the host's event thread. */
    void keys(int... codes) throws Exception {
        for (int code : codes) {
            press(code);
            release(code);
        }
    }

    void press(final int code) throws Exception {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
            }
        });
    }

    void release(final int code) throws Exception {
        serially(new Runnable() {
            public void run() {
                canvas.keyReleased(code);
            }
        });
    }

    private void serially(Runnable key) throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                key.run();
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            for (long end = System.currentTimeMillis() + 5000; !ran[0] && System.currentTimeMillis() < end; )
                done.wait(100);
        }
    }

    /** Waits until the canvas shows the screen with this state code, failing after 20 seconds. */
    void await(int state) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; get("gameState") != state; Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("screen " + get("gameState") + " shown, not " + state);
    }

    int get(String field) throws Exception {
        return ((Number) field(canvas, field)).intValue();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
