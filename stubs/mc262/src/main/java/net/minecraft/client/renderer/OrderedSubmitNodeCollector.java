/*
 * Stand-in of the game's collector of the draws of one order: models drawn for a render state,
 * single model parts, custom geometry a renderer writes itself, name tags and shape outlines. A collector that
 * keeps none of these (SubmitNodeCollection keeps them all) drops them.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in: receives draws. */
public interface OrderedSubmitNodeCollector {
    default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light,
                                 int overlay, int color) {
    }

    default void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light, int overlay) {
    }

    default void submitCustomGeometry(PoseStack pose, RenderType renderType,
                                      SubmitNodeCollector.CustomGeometryRenderer renderer) {
    }

    default void submitNameTag(PoseStack pose, Vec3 attachment, int offsetY, Component text, boolean seeThrough,
                               int light, CameraRenderState camera) {
    }

    /** 26.1: a name tag, with the entity's squared distance to the camera. */
    default void submitNameTag(PoseStack pose, Vec3 attachment, int offsetY, Component text, boolean seeThrough,
                               int light, double distanceToCameraSq, CameraRenderState camera) {
    }

    default void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int color, float width,
                                    boolean translucent) {
    }
}
