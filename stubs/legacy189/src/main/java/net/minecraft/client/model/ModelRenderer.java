/*
 * Stand-in of the 1.8.9 game's model part: its cubes, its pivot (rotation point), whether it shows
 * and how it is turned. render draws nothing here: it counts the draws of a shown part, so the
 * model can tell what was drawn flat; postRender moves the matrix to the part's pivot and turns it
 * by the part's angles, as drawing on the part needs.
 */
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/** Stand-in: one part of a model. */
public class ModelRenderer {
    public boolean showModel = true;
    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
    public List<ModelBox> cubeList = new ArrayList<>();
    private int draws;

    public ModelRenderer addBox(float x, float y, float z, int width, int height, int depth, float inflate) {
        cubeList.add(new ModelBox(x, y, z, width, height, depth, inflate));
        return this;
    }

    public ModelRenderer setRotationPoint(float x, float y, float z) {
        rotationPointX = x;
        rotationPointY = y;
        rotationPointZ = z;
        return this;
    }

    public void render(float scale) {
        if (showModel) {
            draws++;
        }
    }

    public void postRender(float scale) {
        GL11.glTranslatef(rotationPointX * scale, rotationPointY * scale, rotationPointZ * scale);
        GL11.glRotatef((float) Math.toDegrees(rotateAngleZ), 0.0F, 0.0F, 1.0F);
        GL11.glRotatef((float) Math.toDegrees(rotateAngleY), 0.0F, 1.0F, 0.0F);
        GL11.glRotatef((float) Math.toDegrees(rotateAngleX), 1.0F, 0.0F, 0.0F);
    }

    /** Stand-in's own: whether the part was drawn since the last call. */
    boolean drawn() {
        boolean drawn = draws > 0;
        draws = 0;
        return drawn;
    }
}
