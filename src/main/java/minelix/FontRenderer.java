/*
 * Draws upper-case text onto a Graphics from one horizontal glyph strip image, wrapping words
 * inside a box and hiding lines that fall outside it. drawText splits the string with splitWords
 * and measures each word with measureText to decide whether it fits before max_x. It then copies
 * each glyph by clipping to that glyph's cell and drawing the whole strip shifted left by the
 * glyph's offset. Both methods read the same width table, so measured and drawn widths stay in
 * step. Lines are 8 pixels apart and glyph cells are 7 pixels tall.
 */
package minelix;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer
{

   /**
    * Stays null when loading fails in the constructor.
    */
   private Image fontImage;
    /**
     * Pixel width per glyph: indices 0 to 25 hold A to Z and the rest hold digits, and each entry
     * pairs with the same index in charOffsets.
     */
    private final int[] charWidths = new int[]{5, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 7, 6, 6, 7, 6, 6, 6, 4, 6, 6, 6, 6, 6, 5, 6, 6, 6};
    /**
     * Left x of each glyph in the strip. For example, B starts at 6, so drawing the strip at
     * start_x - 6 under a clip 6 wide shows only B at start_x.
     */
    private final int[] charOffsets = new int[]{0, 6, 12, 18, 24, 30, 36, 42, 48, 51, 57, 63, 69, 76, 82, 88, 94, 100, 106, 112, 119, 125, 131, 137, 143, 149, 156, 160, 166, 172, 178, 184, 190, 195, 201, 207};
    
    /**
     * A load failure is printed and leaves fontImage null instead of failing construction.
     */
    FontRenderer(String path) {
        try {
            this.fontImage = Image.createImage(path);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    // Returns bit 1 when lines were skipped at the top, bit 2 when text ran past max_y.
    public int drawText(Graphics g, String str, int start_x, int start_y, int start_line, int min_x, int max_x, int min_y, int max_y, int alignment) {
        boolean isBelow = false;
        int isOver = 0;
        int returnValue = 0;
        int lineNumber = 0;
        // Integer half of the width, times alignment. For text 31 pixels wide, 1 shifts left by 15
        // (centred) and 2 shifts left by 30.
        if (alignment != 0) {
            start_x -= this.measureText(str) / 2 * alignment;
        }

        // Each skipped line lifts the first line by 8 pixels, so start_line 2 puts it 16 above
        // start_y. Lines at or above min_y are laid out but not drawn.
        int y = start_y - start_line * 8;
        Enumeration e = this.splitWords(str);

        while (e.hasMoreElements()) {
            String word = ((String) e.nextElement()).toUpperCase();
            char[] wordChars = word.toCharArray();
            // Wrap before a word that would pass max_x; the measured width includes the word's
            // leading space.
            if (start_x + this.measureText(word) > max_x) {
                y += 8;
                start_x = min_x;
                // Once a line passes max_y, isBelow stays true and every later glyph only advances
                // x.
                if (y > max_y) {
                    ++isOver;
                    isBelow = true;
                }

                ++lineNumber;
            }
            for (int i = 0; i < wordChars.length; ++i) {
                if (wordChars[i] == ' ') {
                    start_x += 2;
                } else {
                    if (wordChars[i] == '\n') {
                        y += 8;
                        start_x = min_x;
                        if (y > max_y) {
                            ++isOver;
                            isBelow = true;
                        }

                        ++lineNumber;
                    } else if (isBelow || y <= min_y || wordChars[i] < 'A' || wordChars[i] > 'Z') {
                        if (!isBelow && y > min_y && lineNumber >= 0 && wordChars[i] >= '0' && wordChars[i] <= '9'  ) {
                            // digits follow the letters in the font strip, '0' comes last
                            int digitIndex = wordChars[i] - '0' + 25;
                            if (wordChars[i] == '0') {
                                digitIndex += 10;
                            }
                            // Clip to one glyph cell, then draw the strip (anchor 20 is TOP|LEFT)
                            // shifted so that glyph's offset lands at start_x.
                            g.setClip(start_x, y, this.charWidths[digitIndex], 7);
                            g.drawImage(this.fontImage, start_x - this.charOffsets[digitIndex], y, 20);
                            start_x += this.charWidths[digitIndex];
                        } else if (isBelow || y <= min_y || wordChars[i] != '.') {
                            if (isBelow || y <= min_y || wordChars[i] != ',') {
                                // The apostrophe reuses the comma's cell at strip x 218. Drawing
                                // the strip 4 pixels higher shows the cell's lower rows at the top
                                // of the line.
                                if (!isBelow && y > min_y && wordChars[i] == '\'') {
                                    g.setClip(start_x, y, 3, 4);
                                    g.drawImage(this.fontImage, start_x - 218, y - 4, 20);
                                    start_x += 3;
                                } else {
                                    // Unsupported characters advance x by 2 pixels; anything
                                    // hidden above min_y or below max_y advances as far as when
                                    // drawn, so hidden lines wrap where shown ones would.
                                    start_x += this.measureText(String.valueOf(wordChars[i]));
                                }
                            } else {
                                // Comma: the lower 4 rows of the cell at strip x 218, shown at
                                // y+4. The clip is 3 wide, but x advances 5.
                                g.setClip(start_x, y + 4, 3, 4);
                                g.drawImage(this.fontImage, start_x - 218, y, 20);
                                start_x += 5;
                            }
                        } else {
                            // Period: a 3 by 3 cell from strip x 214, shown in the three rows
                            // starting at y+3.
                            g.setClip(start_x, y + 3, 3, 3);
                            g.drawImage(this.fontImage, start_x - 214, y, 20);
                            start_x += 5;
                        }
                    } else {
                        int letterIndex = wordChars[i] - 'A';
                        g.setClip(start_x, y, this.charWidths[letterIndex], 7);
                        g.drawImage(this.fontImage, start_x - this.charOffsets[letterIndex], y, 20);
                        start_x += this.charWidths[letterIndex];
                    }
                }
            }

            // A fixed 2-pixel gap after each word; with the next word's leading space, this gives
            // 4 pixels between words.
            start_x += 2;
        }

        if (start_line > 0) {
            returnValue |= 1;
        }

        if (isOver > 0) {
            returnValue |= 2;
        }

        return returnValue;
    }

    /**
     * Returns the pixel width of the text after its last newline, because '\n' resets the count.
     * Each character adds what drawText advances for it.
     */
    private int measureText(String str) {
        int length = 0;
        str = str.toUpperCase();
        char[] chars = str.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            if (chars[i] == ' ') {
                length += 2;
            } else if (chars[i] == '\n') {
                length = 0;
            } else if (chars[i] == ',') {
                length += 5;
            } else if (chars[i] == '.') {
                length += 5;
            } else if (chars[i] == '\'') {
                length += 3;
            } else if (chars[i] >= 'A' && chars[i] <= 'Z') {
                length += this.charWidths[chars[i] - 'A'];
            } else if (chars[i] >= '0' && chars[i] <= '9') {
                length += this.charWidths[chars[i] - '0' + 25];
            } else {
                length += 2;
            }
        }

        return length;
    }
    //split
    private Enumeration splitWords( String str) {
        // Splits on spaces and keeps each space at the start of the following piece: "AB CD EF"
        // gives "AB", " CD", " EF". An empty string gives one empty piece.
        Vector vector = new Vector();
        int index = str.indexOf(' ', 0);

        int endIndex;
        // The loop stops at a space in the last position, which leaves that space to the trimmed
        // remainder.
        for(endIndex = 0; index != -1 && index < str.length() - 1; index = str.indexOf(' ', endIndex + 1)) {
            vector.addElement(str.substring(endIndex, index));
            endIndex = index;
        }


        // The remainder is trimmed so trailing spaces do not add width or trigger a wrap; like the
        // pieces before it, it keeps one leading space.
        vector.addElement((endIndex > 0 ? " " : "") + str.substring(endIndex, str.length()).trim());
        return vector.elements();
    }
}
