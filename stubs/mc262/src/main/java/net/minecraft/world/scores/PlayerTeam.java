/*
 * Stand-in of the game's team: its name and players.
 */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;

/** Stand-in: a team. */
public class PlayerTeam {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getPlayers() {
        return players;
    }
}
