/*
 * Stand-in of the game's block model renderer: putQuadData writes a quad's four corners, placed
 * at the block and moved by the pose, with its texture coordinates (u in the high, v in the low
 * half of each packed long) to the vertex sink; the quad argument is read as it stands at entry,
 * where the terrain quad hook swaps it.
 */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3fc;

/** Stand-in: draws block models. */
public class ModelBlockRenderer {
    public void putQuadData(BlockAndTintGetter level, BlockState state, BlockPos pos, VertexConsumer consumer,
            PoseStack.Pose pose, BakedQuad quad, CommonRenderStorage storage, int overlay) {
        for (int vertex = 0; vertex < 4; vertex++) {
            Vector3fc corner = quad.position(vertex);
            long uv = quad.packedUV(vertex);
            consumer.addVertex(pose, pos.getX() + corner.x(), pos.getY() + corner.y(), pos.getZ() + corner.z())
                    .setColor(storage.color)
                    .setUv(Float.intBitsToFloat((int) (uv >>> 32)), Float.intBitsToFloat((int) uv));
        }
    }

    /** Stand-in: what the quads of one block share, here the colour they are drawn with. */
    public static class CommonRenderStorage {
        public int color = -1;
    }
}
