/*
 * Stand-in of the 1.8.9 game's tessellator: one vertex builder, drawn on draw.
 */
package net.minecraft.client.renderer;

/** Stand-in: draws what the vertex builder holds. */
public class Tessellator {
    private static final Tessellator INSTANCE = new Tessellator();
    private final WorldRenderer worldRenderer = new WorldRenderer();

    public static Tessellator getInstance() {
        return INSTANCE;
    }

    public WorldRenderer getWorldRenderer() {
        return worldRenderer;
    }

    public void draw() {
        worldRenderer.draw();
    }
}
