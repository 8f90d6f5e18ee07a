/*
 * Stand-in of the 1.8.9 game's armour layer: the armour an entity wears, with the glint over
 * enchanted pieces (renderGlint: coloured, then shifted by the time in two passes; the shapes the
 * armour glint sites match). shouldCombineTextures is the shape the armour tint site filters.
 */
package net.minecraft.client.renderer.entity.layers;

import java.util.Locale;

import net.minecraft.client.main.Main;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/** Stand-in: draws armour. */
public abstract class LayerArmorBase<T extends ModelBase> implements LayerRenderer<EntityLivingBase> {
    @Override
    public void doRenderLayer(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float partialTicks,
                              float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        for (int slot = 0; slot < 4; slot++) {
            ItemStack armor = entity.getCurrentArmor(slot);
            if (armor != null && armor.hasEffect()) {
                renderGlint(entity, null, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch,
                        scale);
            }
        }
    }

    @Override
    public boolean shouldCombineTextures() {
        return false;
    }

    @Override
    public String name() {
        return "armour";
    }

    private void renderGlint(EntityLivingBase entity, ModelBase model, float limbSwing, float limbSwingAmount,
                             float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        GlStateManager.color(0.5F, 0.25F, 0.8F, 1.0F);
        float[] color = GlStateManager.lastColor();
        GlStateManager.pushMatrix();
        GlStateManager.translate(0.0F, 0.01F, 0.0F);
        float speed = GlStateManager.lastTranslation()[1];
        GlStateManager.popMatrix();
        Main.show("armour glint on " + entity.getName(), String.format(Locale.ROOT,
                "colour %.2f %.2f %.2f, shift %.3f a tick", color[0], color[1], color[2], speed));
    }
}
