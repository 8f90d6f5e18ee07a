/*
 * Stand-in of the game's cape layer: submit draws the avatar's own cape, hanging from the body,
 * unless the avatar is invisible, hides its cape, has none or wears wings on its chest; a chest
 * piece worn as humanoid armour pushes it out. hasLayer tells whether a stack is worn as a layer
 * of a kind.
 */
package net.minecraft.client.renderer.entity.layers;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws capes. */
public class CapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final Model<AvatarRenderState> cape = new Model<>(
            new ModelPart(List.of(ModelPart.Cube.of(-5, 0, -1, 10, 16, 1, 0)), Map.of()), RenderTypes::entitySolid);

    public CapeLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot,
                       float xRot) {
        if (state.isInvisible || !state.showCape || state.skin == null || state.skin.cape() == null) return;
        if (hasLayer(state.chestEquipment, EquipmentClientInfo.LayerType.WINGS)) return;
        pose.pushPose();
        getParentModel().body.translateAndRotate(pose);
        if (hasLayer(state.chestEquipment, EquipmentClientInfo.LayerType.HUMANOID)) pose.translate(0.0F, -0.053125F, 0.06875F);
        collector.submitModel(cape, state, pose, cape.renderType(state.skin.cape().texturePath()), light,
                OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }

    private boolean hasLayer(ItemStack stack, EquipmentClientInfo.LayerType type) {
        return !stack.isEmpty() && stack.getItem().wornAs() == type;
    }
}
