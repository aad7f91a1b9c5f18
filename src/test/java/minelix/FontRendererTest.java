/*
 * Checks how drawText wraps words, starts from a given line and clips at maxY, using a Graphics
 * that records the y of each glyph's clip; the return flags 1 for text above and 2 for text below.
 */
package minelix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FontRendererTest {
    /** Keeps the top of each glyph that the font clips out to draw. */
    private static class Glyphs extends Graphics {
        /**
         * One y per glyph drawn, each followed by a space.
         */
        final StringBuffer rows = new StringBuffer();

        public void setClip(int x, int y, int width, int height) {
            rows.append(y).append(' ');
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }
    }

    @Test
    public void wrapsWordsSkipsLinesAndFlagsTextAboveAndBelow() throws Exception {
        Game.start();
        FontRenderer font = new FontRenderer("/fonts2.png");
        Glyphs g = new Glyphs();
        assertEquals(0, font.drawText(g, "Road Racer", 0, 10, 0, 0, 40, 0, 60, 0));
        // 'Road' sits on y 10, the space is dropped, and 'Racer' wraps 8 pixels lower to y 18;
        // nothing is hidden, so the result is 0.
        assertEquals("10 10 10 10 18 18 18 18 18 ", g.rows.toString());
        g = new Glyphs();
        assertEquals(1, font.drawText(g, "Road\nRacer", 0, 10, 1, 0, 96, 9, 60, 0));
        assertEquals("10 10 10 10 10 ", g.rows.toString());
        // the hidden first line wraps where it would when shown
        g = new Glyphs();
        assertEquals(1, font.drawText(g, "Road Racer", 0, 10, 1, 0, 45, 9, 60, 0));
        assertEquals("10 10 10 10 10 ", g.rows.toString());
        g = new Glyphs();
        // With maxY 12 only 'Road' fits, so the line left below gives 2; both cases together give
        // 3.
        assertEquals(2, font.drawText(g, "Road\nRacer", 0, 10, 0, 0, 96, 9, 12, 0));
        assertEquals("10 10 10 10 ", g.rows.toString());
        assertEquals(3, font.drawText(new Glyphs(), "Road\nRacer\nGo", 0, 10, 1, 0, 96, 9, 12, 0));
    }
}
