/*
 * Stand-in of the game's entity render state: what a renderer extracted from an entity for a
 * frame, here the light it is drawn with and the radius of its shadow.
 */
package net.minecraft.client.renderer.entity.state;

/** Stand-in: an entity's render state. */
public class EntityRenderState {
    public int lightCoords;
    public float shadowRadius;
}
