/*
 * Stand-in of the game's avatar render state: the avatar's entity id, skin, whether its cape shows
 * and whether it spectates.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

/** Stand-in: an avatar's render state. */
public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public PlayerSkin skin;
    public boolean showCape;
    public boolean isSpectator;
}
