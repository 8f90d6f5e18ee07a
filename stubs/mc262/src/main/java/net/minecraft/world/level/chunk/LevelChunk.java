/*
 * Stand-in of the game's chunk: its position, nothing of its blocks.
 */
package net.minecraft.world.level.chunk;

/** Stand-in: a chunk. */
public class LevelChunk {
    public final int x, z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
