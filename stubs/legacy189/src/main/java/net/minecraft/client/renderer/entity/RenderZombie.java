/*
 * Stand-in of the 1.8.9 game's zombie renderer.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.entity.EntityLivingBase;

/** Stand-in: draws zombies. */
public class RenderZombie extends RendererLivingEntity<EntityLivingBase> {
    public RenderZombie(RenderManager renderManager) {
        super(renderManager, new ModelBiped());
        // The game also adds held-item and head layers.
        layerRenderers.add(new LayerBipedArmor());
    }
}
