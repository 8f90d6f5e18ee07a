/*
 * Stand-in of the game's font: every glyph 6 pixels wide and lines 9 high; prepareText lays a text
 * out at a point with its colours, as the draw that would follow takes it.
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in: the game's font. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public PreparedText prepareText(Component text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
        return new PreparedText(text.getString(), x, y, color, dropShadow, backgroundColor);
    }

    /** Stand-in: a text laid out for drawing. */
    public record PreparedText(String text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
    }
}
