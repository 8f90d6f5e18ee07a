/*
 * Stand-in of the game's living entity renderer. extractRenderState fills a frame's render state
 * from the entity (hurt, and its shadow); submit hands the model to the collector at the pose,
 * scaled by scale first (a hook for kinds of mobs, which scale nothing here; the call the mob
 * size hook precedes).
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in: draws a living entity. */
public class LivingEntityRenderer extends EntityRenderer {
    private final Model<LivingEntityRenderState> model = new Model<>();

    public void extractRenderState(LivingEntity entity, LivingEntityRenderState state, float partialTick) {
        state.hasRedOverlay = entity.hurtTime > 0;
        extractShadow(state, Minecraft.getInstance(), entity.level());
    }

    public void submit(LivingEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        scale(state, pose);
        collector.submitModel(model, state, pose, null, state.lightCoords, -1);
        pose.popPose();
    }

    protected void scale(LivingEntityRenderState state, PoseStack pose) {
    }
}
