/*
 * Stand-in of the game's kinds of fog the camera can be in.
 */
package net.minecraft.world.level.material;

/** Stand-in: what the camera is inside of. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, ATMOSPHERIC, NONE
}
