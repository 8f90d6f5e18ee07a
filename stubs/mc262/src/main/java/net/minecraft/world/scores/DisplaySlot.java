/*
 * Stand-in of the game's places a scoreboard objective can be shown; on 26.1 a team colour, a
 * formatting, names its team's slot.
 */
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

/** Stand-in: a display slot. */
public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME, TEAM_RED, TEAM_BLUE;

    /** 26.1: the slot of the team colour. */
    public static DisplaySlot teamColorToSlot(ChatFormatting color) {
        return TeamColor.valueOf(color.name()).displaySlot();
    }
}
