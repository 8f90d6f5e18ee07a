/*
 * Stand-in of the game's player team: a member's name reads as the team's prefix, the name, then
 * its suffix. formatNameForTeam gives a name as a team shows it, a copy of the name for no team.
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team of players. */
public class PlayerTeam extends Team {
    private final Component prefix;
    private final Component suffix;

    public PlayerTeam(Component prefix, Component suffix) {
        this.prefix = prefix;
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
