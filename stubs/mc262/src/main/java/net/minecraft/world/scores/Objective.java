/*
 * Stand-in of the game's scoreboard objective, by name.
 */
package net.minecraft.world.scores;

/** Stand-in: an objective. */
public class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
