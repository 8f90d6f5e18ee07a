/*
 * Stand-in of the game's player skin: the body texture, the cape and elytra textures (null for
 * none), the model shape and whether it came from a trusted source.
 */
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/** Stand-in: a player's skin. */
public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                         PlayerModelType model, boolean secure) {
}
