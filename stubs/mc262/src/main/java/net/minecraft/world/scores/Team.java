/*
 * Stand-in of the game's team base: its name.
 */
package net.minecraft.world.scores;

/** Stand-in: a team. */
public abstract class Team {
    public abstract String getName();
}
