/*
 * Stand-in of the 1.8.9 game's scoreboard: one objective shown in the sidebar.
 */
package net.minecraft.scoreboard;

/** Stand-in: the world's scoreboard. */
public class Scoreboard {
    private final ScoreObjective sidebar = new ScoreObjective("Stand-in Games");

    public ScoreObjective getObjectiveInDisplaySlot(int slot) {
        return slot == 1 ? sidebar : null;
    }
}
