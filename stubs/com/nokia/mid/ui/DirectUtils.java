// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands drawing on to MIDP
// 2.0's Graphics and makes filled ARGB images with Image.createRGBImage.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }

    public static Image createImage(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        // Immutable here; Nokia's image is mutable.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
