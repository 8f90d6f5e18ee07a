/*
 * Stand-in of the game's places a scoreboard objective can be shown.
 */
package net.minecraft.world.scores;

/** Stand-in: a display slot. */
public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME, TEAM_RED, TEAM_BLUE
}
