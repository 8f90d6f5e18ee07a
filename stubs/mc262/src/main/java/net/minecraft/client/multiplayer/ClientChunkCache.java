/*
 * Stand-in of the game's client chunk cache: its light engine and the storage of the chunks in
 * view, a square around the view centre, each chunk at its position modulo the square's width.
 */
package net.minecraft.client.multiplayer;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Stand-in: the client chunk cache. */
public class ClientChunkCache {
    final Storage storage = new Storage(2);
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public void updateViewCenter(int x, int z) {
        storage.viewCenterX = x;
        storage.viewCenterZ = z;
    }

    /** Keeps the chunk when it is in view. */
    public void replaceWithPacketData(LevelChunk chunk) {
        if (Math.abs(chunk.x - storage.viewCenterX) <= storage.range && Math.abs(chunk.z - storage.viewCenterZ) <= storage.range) {
            int width = 2 * storage.range + 1;
            storage.chunks.set(Math.floorMod(chunk.x, width) + Math.floorMod(chunk.z, width) * width, chunk);
        }
    }

    public LevelChunk getChunk(int x, int z) {
        int width = 2 * storage.range + 1;
        LevelChunk chunk = storage.chunks.get(Math.floorMod(x, width) + Math.floorMod(z, width) * width);
        return chunk != null && chunk.x == x && chunk.z == z ? chunk : null;
    }

    /** Stand-in: the chunks in view. */
    static final class Storage {
        final int range;
        final AtomicReferenceArray<LevelChunk> chunks;
        volatile int viewCenterX, viewCenterZ;

        Storage(int range) {
            this.range = range;
            chunks = new AtomicReferenceArray<>((2 * range + 1) * (2 * range + 1));
        }
    }
}
