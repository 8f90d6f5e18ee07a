/*
 * Stand-in of the game's mob: a living entity of a type, named after its type unless it has a
 * custom name.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Stand-in: a mob. */
public class Mob extends LivingEntity {
    private final EntityType<? extends Mob> type;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(level, UUID.randomUUID(), 1.74F);
        this.type = type;
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable(type.id().toLanguageKey("entity"));
    }
}
