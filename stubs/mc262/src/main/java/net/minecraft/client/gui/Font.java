/*
 * Stand-in of the game's font: text is as wide as it has characters, six pixels each (the stand-in
 * loads no glyphs). DisplayMode says how text is drawn against the world.
 */
package net.minecraft.client.gui;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Stand-in: the font. */
public class Font {
    public static final int CHARACTER_WIDTH = 6;

    public int width(FormattedText text) {
        int[] count = new int[1];
        text.visit((style, run) -> {
            count[0] += run.codePointCount(0, run.length());
            return Optional.empty();
        }, Style.EMPTY);
        return count[0] * CHARACTER_WIDTH;
    }

    /** Stand-in: how text is drawn in the world. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
