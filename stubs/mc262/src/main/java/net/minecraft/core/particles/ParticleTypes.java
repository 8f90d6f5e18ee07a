/*
 * Stand-in of the game's particle types: those of critical and magic critical hits.
 */
package net.minecraft.core.particles;

/** Stand-in: the particle types. */
public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("enchanted_hit");

    private ParticleTypes() {
    }
}
