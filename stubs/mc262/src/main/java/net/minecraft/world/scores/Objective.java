/*
 * Stand-in of the game's scoreboard objective, which scores are kept under.
 */
package net.minecraft.world.scores;

/** Stand-in: an objective. */
public class Objective {
}
