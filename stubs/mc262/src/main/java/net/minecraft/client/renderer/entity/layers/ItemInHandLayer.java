/*
 * Stand-in of the game's held item layer: submit draws the item in each hand at that arm, through
 * submitArmWithItem (skipped for an empty hand), the method the shield hook attaches to.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws held items. */
public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitArmWithItem(state, state.rightHandItemState, state.rightHandItemStack, HumanoidArm.RIGHT, pose, collector,
                light);
        submitArmWithItem(state, state.leftHandItemState, state.leftHandItemStack, HumanoidArm.LEFT, pose, collector,
                light);
    }

    protected void submitArmWithItem(ArmedEntityRenderState state, ItemStackRenderState item, ItemStack stack,
                                     HumanoidArm arm, PoseStack pose, SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) return;
        pose.pushPose();
        pose.translate(arm == HumanoidArm.LEFT ? 0.3125F : -0.3125F, 0.625F, -0.0625F);
        item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }
}
