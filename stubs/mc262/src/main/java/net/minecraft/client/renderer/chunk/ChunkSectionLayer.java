/*
 * Stand-in of the game's layers a chunk section's blocks are drawn in.
 */
package net.minecraft.client.renderer.chunk;

/** Stand-in: a section draw layer. */
public enum ChunkSectionLayer {
    SOLID, CUTOUT, TRANSLUCENT
}
