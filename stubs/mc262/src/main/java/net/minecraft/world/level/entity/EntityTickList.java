/*
 * Stand-in of the game's list of the entities a level ticks.
 */
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

/** Stand-in: ticking entities. */
public class EntityTickList {
    private final List<Entity> entities = new ArrayList<>();

    public void add(Entity entity) {
        entities.add(entity);
    }

    public void forEach(Consumer<Entity> action) {
        List.copyOf(entities).forEach(action);
    }
}
