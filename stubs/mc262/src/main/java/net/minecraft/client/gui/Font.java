/*
 * Stand-in of the game's font: every character is 6 units wide and a line 9 high (no glyphs are
 * loaded). Text is measured and prepared for drawing as plain strings; a prepared text keeps the
 * string it will draw, where, in which colour, whether with a shadow and on which background.
 * DisplayMode says how text is drawn against the world. 26.1 draws text straight into the buffers
 * (drawInBatch, drawInBatch8xOutline), where the stand-in draws no glyphs.
 */
package net.minecraft.client.gui;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4fc;

/** Stand-in: the GUI font. */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    /** What a prepared text draws. */
    public record PreparedText(String text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
    }

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    public int width(FormattedText text) {
        return width(plain(text));
    }

    public PreparedText prepareText(String text, float x, float y, int color, boolean shadow, int background) {
        return new PreparedText(text, x, y, color, shadow, background);
    }

    public PreparedText prepareText(FormattedCharSequence text, float x, float y, int color, boolean shadow,
                                    boolean includeEmpty, int background) {
        return new PreparedText(plain(text), x, y, color, shadow, background);
    }

    public PreparedText prepare8xTextOutline(FormattedCharSequence text, float x, float y, int color) {
        return new PreparedText(plain(text), x, y, color, false, 0);
    }

    /** 26.1: draws text into the buffers; the stand-in draws no glyphs. */
    public void drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4fc pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
    }

    /** 26.1: draws text inside an outline of another colour; the stand-in draws no glyphs. */
    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor,
            Matrix4fc pose, MultiBufferSource buffers, int light) {
    }

    /** The characters of the text in display order. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The runs of the text one after another. */
    public static String plain(FormattedText text) {
        StringBuilder out = new StringBuilder();
        text.visit((style, part) -> {
            out.append(part);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    /** Stand-in: how text is drawn in the world. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
