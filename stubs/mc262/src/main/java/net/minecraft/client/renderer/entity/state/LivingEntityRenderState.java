/*
 * Stand-in of the game's living entity render state: whether it is drawn tinted red (hurt or
 * dying), and the head's rotation (yaw and pitch, in degrees).
 */
package net.minecraft.client.renderer.entity.state;

/** Stand-in: a living entity's render state. */
public class LivingEntityRenderState extends EntityRenderState {
    public boolean hasRedOverlay;

    // Cosmetics and emotes: the head's rotation.
    public float yRot;
    public float xRot;
}
