/*
 * Stand-in of the game's tracker of a level's loading progress; the stand-in tracks nothing.
 */
package net.minecraft.client.multiplayer;

/** Stand-in: level load progress. */
public class LevelLoadTracker {
}
