/*
 * Stand-in of the game's font: every character is 6 units wide and a line 9 high (no glyphs are
 * loaded); GuiGraphics.drawString keeps what is drawn with it.
 */
package net.minecraft.client.gui;

/** Stand-in: the GUI font. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
