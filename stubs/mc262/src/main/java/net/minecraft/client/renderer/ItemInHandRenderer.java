/*
 * Stand-in of the game's first-person hand renderer. submitArmWithItem pushes the arm's pose once,
 * lowers it by the equip progress, and while the item is in use in this hand poses it by its use
 * animation (a switch whose bow case starts with the -0.2785682 offset and ends in a break), then
 * draws the item through renderItem (two calls: in use and not); renderMap scales its pose by 0.38
 * and draws the map. These are the shapes the held item, hand and bow hooks match; 26.1 names the
 * arm's drawing renderArmWithItem, in the same shape.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws the held items. */
public class ItemInHandRenderer {
    public void submitArmWithItem(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
                                  float attack, ItemStack stack, float inverseArmHeight, PoseStack pose,
                                  SubmitNodeCollector collector, int light) {
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        ItemDisplayContext context = right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        pose.pushPose();
        pose.translate(0.0F, -inverseArmHeight, 0.0F);
        if (player.isUsingItem() && player.getUsedItemHand() == hand) {
            switch (stack.getUseAnimation()) {
                case BOW -> pose.translate(-0.2785682F, 0.0F, 0.0F);
                case EAT, DRINK -> pose.translate(0.0F, 0.1F, 0.0F);
                default -> { }
            }
            renderItem(player, stack, context, pose, collector, light);
        } else {
            renderItem(player, stack, context, pose, collector, light);
        }
        pose.popPose();
    }

    /** 26.1: the same drawing under its 26.1 name. */
    public void renderArmWithItem(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
                                  float attack, ItemStack stack, float inverseArmHeight, PoseStack pose,
                                  SubmitNodeCollector collector, int light) {
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        ItemDisplayContext context = right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        pose.pushPose();
        pose.translate(0.0F, -inverseArmHeight, 0.0F);
        if (player.isUsingItem() && player.getUsedItemHand() == hand) {
            switch (stack.getUseAnimation()) {
                case BOW -> pose.translate(-0.2785682F, 0.0F, 0.0F);
                case EAT, DRINK -> pose.translate(0.0F, 0.1F, 0.0F);
                default -> { }
            }
            renderItem(player, stack, context, pose, collector, light);
        } else {
            renderItem(player, stack, context, pose, collector, light);
        }
        pose.popPose();
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack pose,
                           SubmitNodeCollector collector, int light) {
        if (!stack.isEmpty()) collector.submitItem(pose, stack, context, light);
    }

    public void renderMap(PoseStack pose, SubmitNodeCollector collector, int light, ItemStack stack) {
        pose.scale(0.38F, 0.38F, 0.38F);
        collector.submitItem(pose, stack, ItemDisplayContext.FIXED, light);
    }
}
