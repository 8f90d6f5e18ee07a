/*
 * Stand-in of the game's section compiler: compile walks the section's blocks and, for each that
 * is not air, picks its model variant by the block state's seed at the position (one seed read,
 * the call the alternate blocks hook follows); the results keep the seeds in place of the meshes.
 * NeoForge's compile, with a List appended, does the same.
 */
package net.minecraft.client.renderer.chunk;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexSorting;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: builds sections. */
public class SectionCompiler {
    public Results compile(SectionPos section, RenderSectionRegion region, VertexSorting sorting,
            SectionBufferBuilderPack buffers) {
        Results results = new Results();
        BlockPos origin = section.origin();
        for (int index = 0; index < 4096; index++) {
            BlockPos pos = origin.offset(index & 15, index >> 8, index >> 4 & 15);
            BlockState state = region.getBlockState(pos);
            if (state.getBlock() != Blocks.AIR) results.seeds.put(pos, state.getSeed(pos));
        }
        return results;
    }

    /** NeoForge's form: the same, with the List it appends (its mods' extra renderers, none here). */
    public Results compile(SectionPos section, RenderSectionRegion region, VertexSorting sorting,
            SectionBufferBuilderPack buffers, List<?> additionalRenderers) {
        Results results = new Results();
        BlockPos origin = section.origin();
        for (int index = 0; index < 4096; index++) {
            BlockPos pos = origin.offset(index & 15, index >> 8, index >> 4 & 15);
            BlockState state = region.getBlockState(pos);
            if (state.getBlock() != Blocks.AIR) results.seeds.put(pos, state.getSeed(pos));
        }
        return results;
    }

    /** Stand-in: a built section, the model seed of each block drawn. */
    public static final class Results {
        public final Map<BlockPos, Long> seeds = new LinkedHashMap<>();
    }
}
