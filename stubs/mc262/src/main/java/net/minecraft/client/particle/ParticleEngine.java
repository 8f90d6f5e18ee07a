/*
 * Stand-in of the game's particle engine: add keeps a new particle (the body the particle
 * admission hook guards); a tracking emitter is added as a particle, three ticks long unless a
 * lifetime is given.
 */
package net.minecraft.client.particle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

/** Stand-in: the particles of the level. */
public class ParticleEngine {
    /** The particles added, in order. */
    public final List<Particle> particles = new CopyOnWriteArrayList<>();

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void createTrackingEmitter(Entity entity, ParticleOptions particle) {
        createTrackingEmitter(entity, particle, 3);
    }

    public void createTrackingEmitter(Entity entity, ParticleOptions particle, int lifetime) {
        add(new TrackingEmitter(entity, particle, lifetime));
    }
}
