/*
 * Stand-in of the game's dropped item render state: age in ticks and bob phase beside the copies.
 */
package net.minecraft.client.renderer.entity.state;

/** Stand-in: a dropped item's render state. */
public class ItemEntityRenderState extends ItemClusterRenderState {
    public float ageInTicks;
    public float bobOffset;
}
