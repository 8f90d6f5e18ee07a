/*
 * Stand-in of the 26.3 and 26.4 first-person hand renderer, which draws from render states:
 * submitArmWithItem has the shape of the 26.2 ItemInHandRenderer's (the arm's pose pushed once,
 * lowered by the equip progress, posed by the use animation while the avatar uses the item in this
 * hand, the bow case starting with the -0.2785682 offset), the item drawn through its render
 * state's submit (two calls: in use and not).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws the first-person hands (26.3, 26.4). */
public class FirstPersonHandsAndItemsRenderer {
    public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands,
                                  float frameInterp, float xRot, InteractionHand hand, float attack, ItemStack stack,
                                  float inverseArmHeight, PoseStack pose, SubmitNodeCollector collector, int light) {
        AvatarRenderState avatar = player.avatarRenderState;
        ItemStackRenderState item = hands.item(hand);
        pose.pushPose();
        pose.translate(0.0F, -inverseArmHeight, 0.0F);
        if (avatar.isUsingItem && avatar.useItemHand == hand) {
            switch (stack.getUseAnimation()) {
                case BOW -> pose.translate(-0.2785682F, 0.0F, 0.0F);
                case EAT, DRINK -> pose.translate(0.0F, 0.1F, 0.0F);
                default -> { }
            }
            item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        } else {
            item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        }
        pose.popPose();
    }
}
