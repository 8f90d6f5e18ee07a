/*
 * Stand-in of the 1.8.9 game's model part: whether it shows and how it is turned.
 */
package net.minecraft.client.model;

/** Stand-in: one part of a model. */
public class ModelRenderer {
    public boolean showModel = true;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
}
