/*
 * Stand-in of the game's particle options: what kind of particle to make.
 */
package net.minecraft.core.particles;

/** Stand-in: a particle and its options. */
public interface ParticleOptions {
}
