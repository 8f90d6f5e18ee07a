/*
 * Stand-in of the 1.8.9 game's particle manager: particles are added (addEffect), age and are drawn
 * each frame (renderParticles, calling each one's renderParticle; the shapes the particle sites
 * match), and emitted around an entity on a hit. What the particles drawn came to is shown once
 * it changes.
 */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.EnumParticleTypes;

/** Stand-in: the particles in the world. */
public class EffectRenderer {
    private final List<EntityFX> fxLayers = new ArrayList<>();

    public void addEffect(EntityFX effect) {
        fxLayers.add(effect);
    }

    /** A burst of 16 particles of type around entity. */
    public void emitParticleAtEntity(Entity entityIn, EnumParticleTypes particleTypes) {
        for (int i = 0; i < 16; i++) {
            addEffect(new EntityFX(entityIn.worldObj, entityIn.posX, entityIn.posY + 1, entityIn.posZ,
                    particleTypes.name()));
        }
    }

    public void updateEffects() {
        fxLayers.removeIf(fx -> !fx.age());
    }

    public void renderParticles(Entity entityIn, float partialTicks) {
        WorldRenderer renderer = Tessellator.getInstance().getWorldRenderer();
        Map<String, Integer> drawn = new TreeMap<>();
        for (EntityFX fx : new ArrayList<>(fxLayers)) {
            fx.drawnScaleReset();
            fx.renderParticle(renderer, entityIn, partialTicks, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            if (fx.wasDrawn()) {
                drawn.merge(fx.describe(), 1, Integer::sum);
            }
        }
        Main.show("particles drawn", drawn.isEmpty() ? "none" : drawn.keySet().toString());
    }
}
