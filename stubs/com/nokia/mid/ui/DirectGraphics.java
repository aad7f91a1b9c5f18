// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws through MIDP 2.0's
// Graphics, flips with drawRegion transforms and polygons as triangle fans. The alpha of an ARGB
// colour is dropped, as MIDP's Graphics draws opaque; the Graphics colour is left as it was.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_VERTICAL = 16384;
    public static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Rotation in manipulation is ignored; Nokia's drawImage also rotates.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        int transform = horizontal ? (vertical ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                : (vertical ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int count, int argb) {
        int color = g.getColor();
        g.setColor(argb & 0xffffff);
        for (int i = 1; i + 1 < count; i++)
            g.fillTriangle(xs[xOffset], ys[yOffset], xs[xOffset + i], ys[yOffset + i], xs[xOffset + i + 1], ys[yOffset + i + 1]);
        g.setColor(color);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, argb);
    }
}
