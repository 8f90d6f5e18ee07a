/*
 * Stand-in of the game's team: its name and players, its colour (none by default), and the prefix
 * and suffix its members' names are shown with (none until set). formatNameForTeam gives a name as
 * a team shows it, a copy of the name for no team. 26.1's colour getter returns a formatting.
 */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team. */
public class PlayerTeam extends Team {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();
    private TeamColor color;
    private volatile Component prefix = Component.empty();
    private volatile Component suffix = Component.empty();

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

    /** 26.1: the colour as a formatting, null for none (getColor in the built class). */
    public ChatFormatting getColor__261() {
        return color == null ? null : ChatFormatting.valueOf(color.name());
    }

    public void setColor(TeamColor color) {
        this.color = color;
    }

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix;
    }

    /** The name between the team's prefix and suffix, in its colour. */
    @Override
    public MutableComponent getFormattedName(Component name) {
        MutableComponent shown = Component.empty().append(prefix).append(name).append(suffix);
        return color == null ? shown : shown.withColor(color.rgb());
    }

    public static MutableComponent formatNameForTeam(Team team, Component name) {
        return team == null ? Component.empty().append(name) : team.getFormattedName(name);
    }
}
