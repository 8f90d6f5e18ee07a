/*
 * Stand-in of the 1.8.9 game's item transforms: the ways an item is shown.
 */
package net.minecraft.client.renderer.block.model;

/** Stand-in: item display transforms. */
public class ItemCameraTransforms {
    /** How an item is shown. */
    public enum TransformType {
        NONE,
        THIRD_PERSON,
        FIRST_PERSON,
        GROUND
    }
}
