/*
 * Stand-in of the 1.8.9 game's font: every character is 6 units wide and 8 high, formatting codes
 * (a section sign and one character) take no room. Text is drawn as one textured quad per
 * character, from a font texture laid out as 16 by 16 cells from code point 32, so the stand-in's
 * GL11 reads it back as text. drawString(String, float, float, int, boolean) and getStringWidth are
 * the shapes the nick-hider sites filter.
 */
package net.minecraft.client.gui;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

/** Stand-in: the game's font. */
public class FontRenderer {
    public int FONT_HEIGHT = 8;
    private final int texture;

    public FontRenderer() {
        texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 128, 128, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                ByteBuffer.allocateDirect(128 * 128 * 4));
    }

    public int drawString(String text, int x, int y, int color) {
        return drawString(text, (float) x, (float) y, color, false);
    }

    public int drawStringWithShadow(String text, float x, float y, int color) {
        return drawString(text, x, y, color, true);
    }

    /** Draws text at x, y; returns the x after it. */
    public int drawString(String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) {
            return (int) x;
        }
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        if (dropShadow) {
            glyphs(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        return (int) glyphs(text, x, y, argb);
    }

    private static float glyphs(String text, float x, float y, int argb) {
        GL11.glColor4f((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f,
                (argb >>> 24) / 255f);
        float pen = x;
        String plain = text.replaceAll("\u00a7.", "");
        for (char c : plain.toCharArray()) {
            int cell = c >= 32 && c < 288 ? c - 32 : '?' - 32;
            float u = cell % 16 / 16f;
            float v = cell / 16 / 16f;
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(u, v);
            GL11.glVertex2f(pen, y);
            GL11.glTexCoord2f(u, v + 1 / 16f);
            GL11.glVertex2f(pen, y + 8);
            GL11.glTexCoord2f(u + 1 / 16f, v + 1 / 16f);
            GL11.glVertex2f(pen + 8, y + 8);
            GL11.glTexCoord2f(u + 1 / 16f, v);
            GL11.glVertex2f(pen + 8, y);
            GL11.glEnd();
            pen += 6;
        }
        return pen;
    }

    /** The width of text in units. */
    public int getStringWidth(String text) {
        return text == null ? 0 : text.replaceAll("\u00a7.", "").length() * 6;
    }
}
