/*
 * Stand-in of the game's draw submission: geometry a renderer builds in a pose, with a texture.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.Identifier;

/** Stand-in: collects what a frame draws. */
public interface SubmitNodeCollector {
    /** Builds geometry into a vertex sink, in a pose. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    void submitCustomGeometry(PoseStack poseStack, Identifier texture, CustomGeometryRenderer renderer);
}
