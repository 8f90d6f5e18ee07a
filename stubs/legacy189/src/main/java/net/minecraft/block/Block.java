/*
 * Stand-in of the 1.8.9 game's block: its map colour, light value and the mixed brightness it is drawn with
 * (getMixedBrightnessForBlock, which asks the world for the combined light, the call the visual
 * light site filters).
 */
package net.minecraft.block;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.BlockPos;
import net.minecraft.world.IBlockAccess;

/** Stand-in: a kind of block. */
public class Block {
    public static final Block AIR = new Block("air", MapColor.AIR);
    public static final Block GRASS = new Block("grass", MapColor.GRASS);
    public static final Block STONE = new Block("stone", MapColor.STONE);
    private final String name;
    private final MapColor mapColor;
    private final int lightValue = 0;

    public Block(String name) {
        this(name, MapColor.GRASS);
    }

    public Block(String name, MapColor mapColor) {
        this.name = name;
        this.mapColor = mapColor;
    }

    public int getMixedBrightnessForBlock(IBlockAccess worldIn, BlockPos pos) {
        return worldIn.getCombinedLight(pos, lightValue);
    }

    /** The block's colour on maps. */
    public MapColor getMapColor(IBlockState state) {
        return mapColor;
    }

    /** The block in its default state. */
    public IBlockState getDefaultState() {
        return () -> this;
    }

    public String getLocalizedName() {
        return name;
    }
}
