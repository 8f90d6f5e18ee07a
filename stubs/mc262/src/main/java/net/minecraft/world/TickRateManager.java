/*
 * Stand-in of the game's tick rate manager: whether the game's ticking is frozen, which holds every
 * entity but players (the check the 26.1 replay's entity walk makes).
 */
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the tick rate. */
public class TickRateManager {
    private volatile boolean frozen;

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isEntityFrozen(Entity entity) {
        return frozen && !(entity instanceof Player);
    }
}
