/*
 * Stand-in of the game's equipment layer renderer: renderLayers draws the worn item's layer with
 * the color getColorForLayer gives it (the dye color for a dyeable layer, white otherwise), the
 * color read the armour tint hook follows. 26.4's returns an int, the order after the one it drew
 * (renderLayers__264, renamed renderLayers after compiling).
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

/** Stand-in: draws worn equipment. */
public class EquipmentLayerRenderer {
    public <S> void renderLayers(EquipmentClientInfo.LayerType type, ResourceKey<?> asset, Model<? super S> model,
                                 S state, ItemStack stack, PoseStack pose, SubmitNodeCollector collector,
                                 int light, Identifier texture, int outline, int order) {
        EquipmentClientInfo.Layer layer = new EquipmentClientInfo.Layer(texture, false);
        int color = getColorForLayer(layer, -1);
        collector.submitModel(model, state, pose, texture, light, color);
    }

    public <S> int renderLayers__264(EquipmentClientInfo.LayerType type, ResourceKey<?> asset, Model<? super S> model,
                                     S state, ItemStack stack, PoseStack pose, SubmitNodeCollector collector,
                                     int light, Identifier texture, int outline, int order) {
        EquipmentClientInfo.Layer layer = new EquipmentClientInfo.Layer(texture, false);
        int color = getColorForLayer(layer, -1);
        collector.submitModel(model, state, pose, texture, light, color);
        return order + 1;
    }

    private static int getColorForLayer(EquipmentClientInfo.Layer layer, int dyeColor) {
        return layer.dyeable() ? 0xFF000000 | dyeColor : -1;
    }
}
