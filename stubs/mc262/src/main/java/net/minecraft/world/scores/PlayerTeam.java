/*
 * Stand-in of the game's team of players: its name and players, and the prefix and suffix a
 * member's name reads with (none until set). formatNameForTeam gives a name as a team shows it, a
 * copy of the name for no team.
 */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team. */
public class PlayerTeam extends Team {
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

    // Badges: the names of members.
    private volatile Component prefix = Component.empty();
    private volatile Component suffix = Component.empty();

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix;
    }

    @Override
    public MutableComponent getFormattedName(Component name) {
        return Component.empty().append(prefix).append(name).append(suffix);
    }

    public static MutableComponent formatNameForTeam(Team team, Component name) {
        return team == null ? Component.empty().append(name) : team.getFormattedName(name);
    }
}
