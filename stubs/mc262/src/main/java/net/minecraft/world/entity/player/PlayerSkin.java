/*
 * Stand-in of the game's player skin: the texture of the player's body.
 */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** Stand-in: a skin. */
public record PlayerSkin(Identifier body) {
}
