/*
 * Stand-in of the game's team: it decorates the names of its members.
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team. */
public abstract class Team {
    public abstract MutableComponent getFormattedName(Component name);
}
