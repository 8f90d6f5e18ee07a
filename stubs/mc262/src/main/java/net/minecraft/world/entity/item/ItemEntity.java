/*
 * Stand-in of the game's dropped item: the stack, its age in ticks (tick adds one) and the bob
 * phase it was dropped with.
 */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Stand-in: an item entity. */
public class ItemEntity extends Entity {
    public final float bobOffs;
    private final ItemStack item;
    private int age;

    public ItemEntity(ItemStack item, float bobOffs) {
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
