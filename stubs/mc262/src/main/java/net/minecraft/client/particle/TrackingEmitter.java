/*
 * Stand-in of the game's tracking emitter: a particle that follows an entity and emits particles
 * of a type around it for its lifetime (in ticks), as plain state.
 */
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

/** Stand-in: emits particles around an entity. */
public class TrackingEmitter extends Particle {
    private final Entity entity;
    private final ParticleOptions particleType;
    private final int lifetime;

    public TrackingEmitter(Entity entity, ParticleOptions particleType, int lifetime) {
        this.entity = entity;
        this.particleType = particleType;
        this.lifetime = lifetime;
    }

    public Entity entity() {
        return entity;
    }

    public ParticleOptions particleType() {
        return particleType;
    }

    public int lifetime() {
        return lifetime;
    }
}
