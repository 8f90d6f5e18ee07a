/*
 * Stand-in of the game's collector of ordered draws: shape outlines and custom geometry, each with
 * the pose and render type it is drawn with. A collector that keeps none of these takes them and
 * draws nothing, as the stand-in does.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in: receives ordered draws. */
public interface OrderedSubmitNodeCollector {
    default void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width,
            boolean translucent) {
    }

    default void submitCustomGeometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {
    }
}
