/*
 * Stand-in of the 1.8.9 game's player renderer: before drawing, setModelVisibilities decides which
 * skin layers show (the shape the skin layer site matches); the layers are the armour and the cape.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.client.renderer.entity.layers.LayerCape;

/** Stand-in: draws players. */
public class RenderPlayer extends RendererLivingEntity<AbstractClientPlayer> {
    public RenderPlayer(RenderManager renderManager) {
        super(renderManager, new ModelPlayer());
        layerRenderers.add(new LayerBipedArmor());
        layerRenderers.add(new LayerCape());
    }

    @Override
    public void doRender(AbstractClientPlayer entity, double x, double y, double z, float entityYaw,
                         float partialTicks) {
        setModelVisibilities(entity);
        super.doRender(entity, x, y, z, entityYaw, partialTicks);
        Main.show("skin of " + entity.getName(), entity.getLocationSkin() + ", " + entity.getSkinType() + " model");
    }

    /** Every skin layer shows. */
    private void setModelVisibilities(AbstractClientPlayer clientPlayer) {
        ((ModelPlayer) mainModel).setLayersVisible(true);
    }
}
