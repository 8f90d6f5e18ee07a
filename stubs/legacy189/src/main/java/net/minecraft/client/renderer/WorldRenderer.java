/*
 * Stand-in of the 1.8.9 game's vertex builder: positions with a colour each, drawn by the
 * Tessellator as GL quads (the stand-in's GL11 records them). color is the call the nametag and
 * rain sites filter.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/** Stand-in: builds vertices. */
public class WorldRenderer {
    private final List<double[]> vertices = new ArrayList<>();
    private double[] next;
    private int mode;
    private float alpha = 1.0F;

    public void begin(int glMode) {
        mode = glMode;
        vertices.clear();
    }

    public WorldRenderer pos(double x, double y, double z) {
        next = new double[] {x, y, z, 1, 1, 1, 1};
        return this;
    }

    public WorldRenderer color(float red, float green, float blue, float alphaIn) {
        next[3] = red;
        next[4] = green;
        next[5] = blue;
        next[6] = alphaIn;
        alpha = alphaIn;
        return this;
    }

    public void endVertex() {
        vertices.add(next);
    }

    /** The alpha of the last colour given. */
    public float lastAlpha() {
        return alpha;
    }

    void draw() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBegin(mode);
        for (double[] v : vertices) {
            GL11.glColor4f((float) v[3], (float) v[4], (float) v[5], (float) v[6]);
            GL11.glVertex3d(v[0], v[1], v[2]);
        }
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        vertices.clear();
    }
}
