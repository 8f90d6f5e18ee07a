/*
 * Stand-in of the game's player abilities.
 */
package net.minecraft.world.entity.player;

/** Stand-in: player abilities. */
public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public float flyingSpeed = 0.05f;
}
