/*
 * Stand-in of the 1.8.9 game's block: its light value and the mixed brightness it is drawn with
 * (getMixedBrightnessForBlock, which asks the world for the combined light, the call the visual
 * light site filters).
 */
package net.minecraft.block;

import net.minecraft.util.BlockPos;
import net.minecraft.world.IBlockAccess;

/** Stand-in: a kind of block. */
public class Block {
    public static final Block GRASS = new Block("grass");
    private final String name;
    private final int lightValue = 0;

    public Block(String name) {
        this.name = name;
    }

    public int getMixedBrightnessForBlock(IBlockAccess worldIn, BlockPos pos) {
        return worldIn.getCombinedLight(pos, lightValue);
    }

    public String getLocalizedName() {
        return name;
    }
}
