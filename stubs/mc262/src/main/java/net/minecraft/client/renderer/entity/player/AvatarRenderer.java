/*
 * Stand-in of the game's avatar (player) renderer: the player model (slim or wide) with the cape
 * and held item layers, drawn with the avatar's skin. extractRenderState adds the avatar's id,
 * skin, cape, spectating, chest equipment and held items to its state (one return, the shape the
 * emote and wearable hooks attach to). renderRightHand and renderLeftHand submit one arm for the
 * first-person view, through renderHand (26.4: submitHand), with the skin drawn translucent.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws avatars. */
public class AvatarRenderer extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(boolean slim) {
        super(new PlayerModel(PlayerModel.createMesh(slim), slim));
        // Only the cape and held-item layers are added here, while the game's avatar renderer also
        // adds armour, wings, custom head and other layers.
        addLayer(new CapeLayer(this));
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.id = avatar.getId();
        state.skin = avatar instanceof AbstractClientPlayer player ? player.getSkin() : null;
        state.showCape = avatar.isCapeShown();
        state.isSpectator = avatar.isSpectator();
        state.chestEquipment = avatar.getItemBySlot(EquipmentSlot.CHEST);
        boolean rightMain = avatar.getMainArm() == HumanoidArm.RIGHT;
        ItemStack main = avatar.getItemBySlot(EquipmentSlot.MAINHAND), off = avatar.getItemBySlot(EquipmentSlot.OFFHAND);
        state.rightHandItemStack = rightMain ? main : off;
        state.leftHandItemStack = rightMain ? off : main;
        state.rightHandItemState.update(state.rightHandItemStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        state.leftHandItemState.update(state.leftHandItemStack, ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body().texturePath();
    }

    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin,
                                boolean sleeve) {
        if (SUBMIT_HAND) submitHand(pose, collector, light, skin, model.rightArm, sleeve);
        else renderHand(pose, collector, light, skin, model.rightArm, sleeve);
    }

    public void renderLeftHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin,
                               boolean sleeve) {
        if (SUBMIT_HAND) submitHand(pose, collector, light, skin, model.leftArm, sleeve);
        else renderHand(pose, collector, light, skin, model.leftArm, sleeve);
    }

    private static final boolean SUBMIT_HAND = Minecraft.RELEASE.equals("26.4");

    private void submitHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm,
                            boolean sleeve) {
        renderHand(pose, collector, light, skin, arm, sleeve);
    }

    private void renderHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm,
                            boolean sleeve) {
        arm.resetPose();
        arm.visible = true;
        model.leftSleeve.visible = sleeve;
        model.rightSleeve.visible = sleeve;
        collector.submitModelPart(arm, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY);
    }
}
