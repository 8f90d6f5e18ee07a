/*
 * Stand-in of the 1.8.9 game's model box: one cube of a model part, its corners in model pixels
 * around the part's pivot (grown by the part's inflation).
 */
package net.minecraft.client.model;

/** Stand-in: a cube of a model part. */
public class ModelBox {
    public final float posX1;
    public final float posY1;
    public final float posZ1;
    public final float posX2;
    public final float posY2;
    public final float posZ2;

    public ModelBox(float x, float y, float z, int width, int height, int depth, float inflate) {
        posX1 = x - inflate;
        posY1 = y - inflate;
        posZ1 = z - inflate;
        posX2 = x + width + inflate;
        posY2 = y + height + inflate;
        posZ2 = z + depth + inflate;
    }
}
