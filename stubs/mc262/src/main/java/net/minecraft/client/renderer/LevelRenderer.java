/*
 * Stand-in of the game's level renderer: getLightColor packs the light a block is drawn with, the
 * block's own emission when it is brighter than the light the getter gives; it returns at once
 * for a fully bright block, with the emission when that wins, else the getter's light (the three
 * returns the dynamic light hook follows).
 */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: the level renderer. */
public class LevelRenderer {
    /** Sky light 15 and block light 15, packed. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int getLightColor(BrightnessGetter brightness, BlockAndTintGetter level, BlockState state, BlockPos pos) {
        int emission = state.getLightEmission();
        if (emission >= 15) return FULL_BRIGHT;
        int packed = brightness.packedBrightness(level, pos);
        if (emission > (packed >> 4 & 15)) return packed & 0xFFFF0000 | emission << 4;
        return packed;
    }

    /** Stand-in: gives the packed sky and block light at a position. */
    @FunctionalInterface
    public interface BrightnessGetter {
        int packedBrightness(BlockAndTintGetter level, BlockPos pos);
    }
}
