/*
 * Stand-in of the game's dropped item: the stack, its age in ticks (tick adds one) and the bob
 * phase it was dropped with.
 */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in: an item entity. */
public class ItemEntity extends Entity {
    public final float bobOffs;
    private final ItemStack item;
    private int age;

    public ItemEntity(Level level, ItemStack item, float bobOffs) {
        super(level, UUID.randomUUID(), 0.2125F);
        this.item = item;
        this.bobOffs = bobOffs;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getAge() {
        return age;
    }

    @Override
    public void tick() {
        age++;
    }
}
