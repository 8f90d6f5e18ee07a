/*
 * Stand-in of the game's player skin: the body texture.
 */
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/** Stand-in: a player's skin. */
public record PlayerSkin(ClientAsset.Texture body) {
}
