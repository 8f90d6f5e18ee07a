/*
 * Stand-in of the 1.8.9 game's item renderer: an item's model drawn where the GL matrix puts it,
 * with the enchantment glint for items that have it (renderEffect: scaled, shifted by the time,
 * drawn in the glint colour through renderModel; the shapes the glint sites match).
 */
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.item.ItemStack;
import org.lwjgl.opengl.GL11;

/** Stand-in: draws items. */
public class RenderItem {
    private final TextureManager textureManager;
    private String lastPose = "";

    public RenderItem(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /** The model of stack (one quad a side). */
    public IBakedModel getItemModel(ItemStack stack) {
        List<Object> quads = List.of("front", "back");
        return () -> quads;
    }

    public void renderItem(ItemStack stack, IBakedModel model) {
        String pose = GL11.pose();
        lastPose = pose;
        if (stack.hasEffect()) {
            renderEffect(model);
        }
    }

    private void renderEffect(IBakedModel model) {
        GlStateManager.pushMatrix();
        GlStateManager.scale(8.0F, 8.0F, 8.0F);
        float shift = (float) (Minecraft.getSystemTime() % 3000L) / 3000.0F / 8.0F;
        GlStateManager.translate(shift, 0.0F, 0.0F);
        renderModel(model, 0xFF8040CC);
        GlStateManager.popMatrix();
    }

    private void renderModel(IBakedModel model, int color) {
        Main.show("item glint", String.format(Locale.ROOT, "colour #%08X, scale %.1f", color,
                GlStateManager.lastScale()[0]));
    }

    /** Where the last item was drawn (the stand-in's GL11 pose). */
    public String lastPose() {
        return lastPose;
    }
}
