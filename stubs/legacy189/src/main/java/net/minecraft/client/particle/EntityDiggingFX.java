/*
 * Stand-in of the 1.8.9 game's block-breaking particle.
 */
package net.minecraft.client.particle;

import net.minecraft.world.World;

/** Stand-in: a bit of a broken block. */
public class EntityDiggingFX extends EntityFX {
    public EntityDiggingFX(World worldIn, double x, double y, double z) {
        super(worldIn, x, y, z, "BLOCK_CRACK");
    }
}
