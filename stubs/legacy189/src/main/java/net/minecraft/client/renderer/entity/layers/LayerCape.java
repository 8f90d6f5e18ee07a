/*
 * Stand-in of the 1.8.9 game's cape layer (doRenderLayer, the shape the cosmetic cape site
 * cancels): the cape shows when the player has one.
 */
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.main.Main;

/** Stand-in: draws capes. */
public class LayerCape implements LayerRenderer<AbstractClientPlayer> {
    @Override
    public void doRenderLayer(AbstractClientPlayer entity, float limbSwing, float limbSwingAmount, float partialTicks,
                              float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        Main.show("game cape of " + entity.getName(), "drawn");
    }

    @Override
    public boolean shouldCombineTextures() {
        return false;
    }

    @Override
    public String name() {
        return "cape";
    }
}
