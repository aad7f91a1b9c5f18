package minelix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.nokia.mid.ui.DeviceControl;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Runs the real MIDlet in MicroEmulator's Headless host and sends it keys as the host does. */
class Game {
    final RaceCanvas canvas;

    private Game(RaceCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts the game with a 96x65 screen and waits until its main menu shows. */
    static Game start(String... hostArgs) throws Exception {
        // The caller's options go first and the fixed five last, ending with the MIDlet class:
        // start("--rms", "file") makes 7 arguments.
        String[] args = new String[hostArgs.length + 5];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        System.arraycopy(new String[] {"--usesystemclassloader", "--resizableDevice", "96", "65", "minelix.RoadRacerMIDlet"}, 0, args, hostArgs.length, 5);
        Headless.main(args);
        RaceCanvas canvas = null;
        // Polls every 20 ms for up to 10 s; if the canvas never shows, canvas stays null and the
        // first await fails.
        for (long end = System.currentTimeMillis() + 10000; canvas == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // The host's launcher may still be current, so the MIDlet's type is checked before its
            // display is read.
            if (midlet instanceof RoadRacerMIDlet && Display.getDisplay(midlet).getCurrent() instanceof RaceCanvas)
                canvas = (RaceCanvas) Display.getDisplay(midlet).getCurrent();
        }
        Game game = new Game(canvas);
        // 9 is the main menu's state.
        game.await(9);
        return game;
    }

    /** Presses and releases each key in turn, through the host's event thread, leaving the screen a tick to repaint. */
    void keys(int... codes) throws Exception {
        for (int code : codes) {
            press(code);
            release(code);
            Thread.sleep(100);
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

    /**
     * Runs the key on the display's event thread, as the host does, and waits up to 5 s for it;
     * after that it returns without failing.
     */
    private void serially(Runnable key) throws Exception {
        final Object done = new Object();
        // An array, as the inner class can only read final locals; ran is set and read under
        // done's lock, so a notify cannot be missed.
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

    /** From the main menu's first item: Championship, the open track, the first car, then waits out the countdown. */
    void race() throws Exception {
        keys(-5);
        await(3);
        raceShownTrack();
    }

    /** From track select: the track shown, the first car, then waits out the countdown. */
    void raceShownTrack() throws Exception {
        keys(-5);
        await(2);
        keys(-5);
        await(5);
    }

    /** Jumps near the end of the last lap with 7 then #, and drives on until the finish banner shows. */
    void finishRace() throws Exception {
        // Up stays held so the car drives over the line after the jump.
        press(-1);
        keys(55, 35);
        await(6);
        release(-1);
    }

    /** Waits until a field of the canvas passes the given value, upwards or downwards, failing after a minute. */
    void awaitPast(String field, int value, boolean upwards) throws Exception {
        // Strictly past: upwards waits for a value above the given one, downwards for one below
        // it.
        for (long end = System.currentTimeMillis() + 60000; upwards ? get(field) <= value : get(field) >= value; Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                throw new AssertionError(field + " stayed at " + get(field));
    }

    /** The text that the screen draws, through a font that keeps what it is given: the art is blank. */
    String shown() throws Exception {
        final StringBuffer text = new StringBuffer();
        // The new font still draws through super, so wrapping and paging stay as with the real
        // one.
        field(RaceCanvas.class, "font").set(canvas, new FontRenderer("/fonts2.png") {
            public int drawText(Graphics g, String str, int x, int y, int line, int minX, int maxX, int minY, int maxY, int alignment) {
                text.append(str).append('|');
                return super.drawText(g, str, x, y, line, minX, maxX, minY, maxY, alignment);
            }
        });
        // Time for a repaint through the new font; text keeps every string drawn, each ended by
        // '|'.
        Thread.sleep(300);
        return text.toString();
    }

    /** The index of the sound last played, or -1 when none was. */
    int sound() throws Exception {
        Object effects = field(canvas, "soundEffects");
        // indexOf compares with equals and gives -1 when currentSound is in no slot, null
        // included.
        return Arrays.asList((Object[]) field(effects, "sounds")).indexOf(field(effects, "currentSound"));
    }

    /** Whether the phone's vibrator, the stand-in in stubs/, was started. */
    static boolean vibrated() throws Exception {
        return field(DeviceControl.class, "vibraUntil").getLong(null) > 0;
    }

    /** The colour of a pixel on the host's screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so a colour compares as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    int get(String field) throws Exception {
        // Number covers byte fields such as trackIndex and unlockedTracks as well as int ones.
        return ((Number) field(canvas, field)).intValue();
    }

    /** Calls one of the canvas's own methods, which takes no argument or one String. */
    Object call(String name, Object... args) throws Exception {
        // A call with one argument always looks for a String parameter.
        Method method = RaceCanvas.class.getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[] {String.class});
        method.setAccessible(true);
        return method.invoke(canvas, args);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the owner's own class, not inherited fields.
        return field(owner.getClass(), name).get(owner);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
