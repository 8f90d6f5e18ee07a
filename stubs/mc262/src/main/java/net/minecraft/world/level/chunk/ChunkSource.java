/*
 * Stand-in of the game's chunk source: the loaded chunk at chunk coordinates, or null.
 */
package net.minecraft.world.level.chunk;

/** Stand-in: where a level's chunks come from. */
public abstract class ChunkSource {
    public abstract LevelChunk getChunkNow(int chunkX, int chunkZ);
}
