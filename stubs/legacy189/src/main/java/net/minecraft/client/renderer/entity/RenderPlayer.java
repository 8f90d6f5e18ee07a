/*
 * Stand-in of the 1.8.9 game's player renderer: before drawing, setModelVisibilities decides which
 * skin layers show (all of them here); the player's skin is its texture; the layers are the armour
 * and the cape. renderRightArm draws the first-person arm, posed at rest (the item renderer calls
 * it for an empty hand).
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.client.renderer.entity.layers.LayerCape;
import net.minecraft.util.ResourceLocation;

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

    @Override
    protected ResourceLocation getEntityTexture(AbstractClientPlayer entity) {
        return entity.getLocationSkin();
    }

    /** The first-person right arm with its sleeve. */
    public void renderRightArm(AbstractClientPlayer clientPlayer) {
        ModelPlayer model = (ModelPlayer) mainModel;
        setModelVisibilities(clientPlayer);
        model.setRotationAngles(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, clientPlayer);
        model.renderRightArm();
    }

    /** Every skin layer shows. */
    private void setModelVisibilities(AbstractClientPlayer clientPlayer) {
        ((ModelPlayer) mainModel).setLayersVisible(true);
    }
}
