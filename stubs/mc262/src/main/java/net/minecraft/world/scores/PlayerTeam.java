/*
 * Stand-in of the game's team: its name and players, its colour (none by default), and the prefix
 * and suffix its members' names are shown with.
 */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team. */
public class PlayerTeam extends Team {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();
    private TeamColor color;
    private Component prefix = Component.literal("");
    private Component suffix = Component.literal("");

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Collection<String> getPlayers() {
        return players;
    }

    public Optional<TeamColor> getColor() {
        return Optional.ofNullable(color);
    }

    public void setColor(TeamColor color) {
        this.color = color;
    }

    public void setPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(Component suffix) {
        this.suffix = suffix;
    }

    /** The name between the team's prefix and suffix, in its colour; a copy of it without a team. */
    public static MutableComponent formatNameForTeam(Team team, Component name) {
        if (!(team instanceof PlayerTeam player)) return Component.literal("").append(name);
        MutableComponent shown = Component.literal("").append(player.prefix).append(name).append(player.suffix);
        return player.color == null ? shown : shown.withColor(player.color.rgb());
    }
}
