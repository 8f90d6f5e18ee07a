/*
 * Stand-in of the 1.8.9 game's zombie: a mob with no name tag of its own.
 */
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

/** Stand-in: a zombie. */
public class EntityZombie extends EntityLivingBase {
    public EntityZombie(World worldIn) {
        super(worldIn);
        armor[2] = new net.minecraft.item.ItemStack(net.minecraft.item.Item.CHESTPLATE);
    }

    @Override
    public String getName() {
        return "Zombie";
    }
}
