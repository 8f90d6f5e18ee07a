/*
 * Stand-in of the game's two light layers.
 */
package net.minecraft.world.level;

/** Stand-in: a light layer. */
public enum LightLayer {
    SKY, BLOCK
}
