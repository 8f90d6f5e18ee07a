/*
 * Stand-in of the game's team base: its name, and the form it gives the names of its members.
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a team. */
public abstract class Team {
    public abstract String getName();

    public abstract MutableComponent getFormattedName(Component name);
}
