/*
 * Stand-in of the 1.8.9 game's dropped item.
 */
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** Stand-in: an item lying in the world. */
public class EntityItem extends Entity {
    private final ItemStack stack;

    public EntityItem(World worldIn, double x, double y, double z, ItemStack stack) {
        super(worldIn);
        posX = x;
        posY = y;
        posZ = z;
        this.stack = stack;
    }

    public ItemStack getEntityItem() {
        return stack;
    }

    @Override
    public String getName() {
        return "item." + stack.getDisplayName();
    }
}
