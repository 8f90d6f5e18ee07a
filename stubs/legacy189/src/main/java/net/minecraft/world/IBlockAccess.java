/*
 * Stand-in of the 1.8.9 game's block access: the light at a position.
 */
package net.minecraft.world;

import net.minecraft.util.BlockPos;

/** Stand-in: a readable world. */
public interface IBlockAccess {
    int getCombinedLight(BlockPos pos, int lightValue);
}
