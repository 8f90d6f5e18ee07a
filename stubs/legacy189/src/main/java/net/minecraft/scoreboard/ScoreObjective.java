/*
 * Stand-in of the 1.8.9 game's scoreboard objective.
 */
package net.minecraft.scoreboard;

/** Stand-in: an objective. */
public class ScoreObjective {
    private final String displayName;

    public ScoreObjective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
