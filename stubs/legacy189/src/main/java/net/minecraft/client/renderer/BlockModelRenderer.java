/*
 * Stand-in of the 1.8.9 game's block model renderer: a block's quads (IBakedModel.getGeneralQuads,
 * the call the visual faces site filters) drawn at the block's mixed brightness, with or without
 * ambient occlusion. What it drew is shown once it changes.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.util.BlockPos;
import net.minecraft.world.IBlockAccess;

/** Stand-in: draws blocks. */
public class BlockModelRenderer {
    /** A model of count quads. */
    IBakedModel model(int count) {
        List<Object> quads = new ArrayList<>(Collections.nCopies(count, "quad"));
        return () -> quads;
    }

    public boolean renderModelAmbientOcclusion(IBlockAccess blockAccessIn, IBakedModel modelIn, Block blockIn,
                                               BlockPos blockPosIn, WorldRenderer worldRendererIn, boolean checkSides) {
        List<?> quads = modelIn.getGeneralQuads();
        return drawn(blockAccessIn, blockIn, blockPosIn, quads);
    }

    public boolean renderModelStandard(IBlockAccess blockAccessIn, IBakedModel modelIn, Block blockIn,
                                       BlockPos blockPosIn, WorldRenderer worldRendererIn, boolean checkSides) {
        List<?> quads = modelIn.getGeneralQuads();
        return drawn(blockAccessIn, blockIn, blockPosIn, quads);
    }

    private static boolean drawn(IBlockAccess access, Block block, BlockPos pos, List<?> quads) {
        int light = block.getMixedBrightnessForBlock(access, pos);
        Main.show("block " + block.getLocalizedName(), quads.size() + " quads, sky light " + (light >> 20 & 15)
                + ", block light " + (light >> 4 & 15));
        return !quads.isEmpty();
    }
}
