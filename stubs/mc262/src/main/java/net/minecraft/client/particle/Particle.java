/*
 * Stand-in of the game's particle; the stand-in's particles have no motion or look.
 */
package net.minecraft.client.particle;

/** Stand-in: a particle. */
public class Particle {
}
