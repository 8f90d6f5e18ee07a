/*
 * Stand-in of the game's horse base class: a living entity that can be ridden.
 */
package net.minecraft.world.entity.animal.equine;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in: a horse. */
public abstract class AbstractHorse extends LivingEntity {
    protected AbstractHorse(Level level) {
        super(level, UUID.randomUUID(), 1.52F);
    }
}
