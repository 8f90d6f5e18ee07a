/*
 * Stand-in of the 26.3 and 26.4 render state of the local player seen from the camera: its avatar's
 * state, which the first-person hands are drawn from, and the water overlay state.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** Stand-in: the local player's render state. */
public class PlayerRenderState {
    public final AvatarRenderState avatarRenderState = new AvatarRenderState();
    public final WaterOverlay waterOverlay = new WaterOverlay();

    /** Stand-in: the water overlay's state, how far its texture is shifted. */
    public static class WaterOverlay {
        public float shift;
    }
}
