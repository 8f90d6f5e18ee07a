/*
 * Stand-in of the game's humanoid render state, the state armor is drawn for.
 */
package net.minecraft.client.renderer.entity.state;

/** Stand-in: a humanoid's render state. */
public class HumanoidRenderState extends LivingEntityRenderState {
}
