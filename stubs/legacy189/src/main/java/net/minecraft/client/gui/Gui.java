/*
 * Stand-in of the 1.8.9 game's drawing base class: filled rectangles, gradients and textured
 * rectangles, drawn through GL11 (the stand-in's, which records them).
 */
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

/** Stand-in: drawing helpers of the game's screens and HUD. */
public class Gui {
    /** Fills left..right by top..bottom with an ARGB colour. */
    public static void drawRect(int left, int top, int right, int bottom, int color) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f,
                (color >>> 24) / 255f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(left, top);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /** A vertical gradient; recorded with its top colour. */
    protected void drawGradientRect(int left, int top, int right, int bottom, int startColor, int endColor) {
        drawRect(left, top, right, bottom, startColor);
    }

    /** A rectangle of the bound texture. */
    public void drawTexturedModalRect(int x, int y, int u, int v, int width, int height) {
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u / 256f, v / 256f);
        GL11.glVertex2f(x, y);
        GL11.glTexCoord2f(u / 256f, (v + height) / 256f);
        GL11.glVertex2f(x, y + height);
        GL11.glTexCoord2f((u + width) / 256f, (v + height) / 256f);
        GL11.glVertex2f(x + width, y + height);
        GL11.glTexCoord2f((u + width) / 256f, v / 256f);
        GL11.glVertex2f(x + width, y);
        GL11.glEnd();
    }
}
