/*
 * Stand-in of the game's collector of what a frame draws: renderers submit items and models with
 * the pose they are drawn at (and the draws OrderedSubmitNodeCollector names, among them geometry
 * they build themselves in a pose, with a render type). The stand-in draws nothing; whoever calls a
 * renderer hands in the collector, which may keep what it is given (a collector that keeps no
 * geometry leaves it unbuilt). CustomGeometryRenderer writes geometry of its own into the vertex
 * consumer it is handed.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.Model;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in: receives the draws of a frame. */
public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light);

    void submitModel(Model<?> model, Object state, PoseStack pose, Identifier texture, int light, int color);

    /** Stand-in: writes custom geometry under a pose. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
