/*
 * Stand-in of the game's marker: an entity that is only a place and a rotation in its level, its
 * eyes at its feet; replay playback makes one its free camera. Like each of the game's entities it
 * is made of its type, which it needs.
 */
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in: a marker entity. */
public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(level, UUID.randomUUID(), 0.0F);
        Objects.requireNonNull(type, "type");
    }
}
