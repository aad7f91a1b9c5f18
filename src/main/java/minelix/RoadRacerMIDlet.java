/*
 * MIDlet entry point: it builds the game canvas and shows it when nothing is on screen yet, and
 * quit ends the application.
 */
package minelix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class RoadRacerMIDlet extends MIDlet {
    private RaceCanvas game;

    protected void startApp() {
        Display display = Display.getDisplay(this);
        Displayable disp = display.getCurrent();
         // A new canvas is built on every startApp call, but it is shown only when no screen is
         // current.
         game = new RaceCanvas(this,Display.getDisplay(this));
        if (disp == null)
            Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
         notifyDestroyed();
    }
}
