/*
 * Stand-in of the game's horse.
 */
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.level.Level;

/** Stand-in: a horse. */
public class Horse extends AbstractHorse {
    public Horse(Level level) {
        super(level);
    }
}
