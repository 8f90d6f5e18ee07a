/*
 * Stand-in of the game's particle type without options, known by its name.
 */
package net.minecraft.core.particles;

/** Stand-in: a particle type without options. */
public record SimpleParticleType(String name) implements ParticleOptions {
}
