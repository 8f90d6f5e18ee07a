/*
 * Stand-in of the game's scoreboard; the tab list is handed one and reads nothing from it.
 */
package net.minecraft.world.scores;

/** Stand-in: a scoreboard. */
public class Scoreboard {
}
