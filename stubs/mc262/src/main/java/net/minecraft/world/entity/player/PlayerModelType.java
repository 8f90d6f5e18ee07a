/*
 * Stand-in of the game's player model shapes: slim or wide arms.
 */
package net.minecraft.world.entity.player;

/** Stand-in: a player model shape. */
public enum PlayerModelType {
    SLIM, WIDE
}
