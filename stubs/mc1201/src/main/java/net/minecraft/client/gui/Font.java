/*
 * Stand-in of the game's font: every character is 6 units wide and a line 9 high (no glyphs are
 * loaded).
 */
package net.minecraft.client.gui;

/** Stand-in: the GUI font. */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }
}
