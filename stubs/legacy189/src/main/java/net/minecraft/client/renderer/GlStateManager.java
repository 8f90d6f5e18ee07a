/*
 * Stand-in of the 1.8.9 game's GL state cache: each call goes on to GL11 (the stand-in's, which
 * records it); the colour, translation and scale last asked for are kept, so what the chat, fire
 * and glint sites changed can be shown.
 */
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

/** Stand-in: the game's GL state calls. */
public class GlStateManager {
    private static float[] color = {1, 1, 1, 1};
    private static float[] translation = new float[3];
    private static float[] scaling = {1, 1, 1};

    public static void pushMatrix() {
        GL11.glPushMatrix();
    }

    public static void popMatrix() {
        GL11.glPopMatrix();
    }

    public static void translate(float x, float y, float z) {
        translation = new float[] {x, y, z};
        GL11.glTranslatef(x, y, z);
    }

    public static void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public static void scale(float x, float y, float z) {
        scaling = new float[] {x, y, z};
        GL11.glScalef(x, y, z);
    }

    public static void rotate(float angle, float x, float y, float z) {
        GL11.glRotatef(angle, x, y, z);
    }

    public static void color(float red, float green, float blue, float alpha) {
        color = new float[] {red, green, blue, alpha};
        GL11.glColor4f(red, green, blue, alpha);
    }

    /** Forgets the colour set, so the next one is applied. */
    public static void resetColor() {
        color = new float[] {-1, -1, -1, -1};
    }

    public static void enableFog() {
        GL11.glEnable(GL11.GL_FOG);
    }

    public static void disableFog() {
        GL11.glDisable(GL11.GL_FOG);
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GL11.glClearColor(red, green, blue, alpha);
    }

    /** The colour last asked for. */
    public static float[] lastColor() {
        return color.clone();
    }

    /** The translation last asked for. */
    public static float[] lastTranslation() {
        return translation.clone();
    }

    /** The scale last asked for. */
    public static float[] lastScale() {
        return scaling.clone();
    }
}
