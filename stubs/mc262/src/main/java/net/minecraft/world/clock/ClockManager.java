/*
 * Stand-in of the game's clocks of a level, by clock id.
 */
package net.minecraft.world.clock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in: a level's clocks. */
public class ClockManager {
    private final Map<Identifier, ClockState> clocks = new LinkedHashMap<>();

    public void set(Identifier clock, ClockState state) {
        clocks.put(clock, state);
    }
}
