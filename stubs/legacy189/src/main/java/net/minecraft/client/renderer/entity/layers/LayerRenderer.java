/*
 * Stand-in of the 1.8.9 game's render layer: something drawn over an entity's model.
 */
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.entity.EntityLivingBase;

/** Stand-in: a layer of an entity's look. */
public interface LayerRenderer<E extends EntityLivingBase> {
    void doRenderLayer(E entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch, float scale);

    /** Whether the layer takes the entity's hurt tint. */
    boolean shouldCombineTextures();

    /** The layer's name, as the stand-in shows it. */
    String name();
}
