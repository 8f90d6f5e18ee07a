/*
 * Stand-in of the game's entity renderer: extractShadow gives the render state the renderer's
 * shadow radius while the entity shadows option is on, and none otherwise (the option read the
 * entity shadows hook follows).
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.Level;

/** Stand-in: draws an entity. */
public class EntityRenderer {
    protected float shadowRadius = 0.5F;

    public void extractShadow(EntityRenderState state, Minecraft minecraft, Level level) {
        state.shadowRadius = minecraft.options.entityShadows().get() ? shadowRadius : 0.0F;
    }
}
