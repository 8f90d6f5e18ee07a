/*
 * What the debug render views (spawnable floors, light levels) read from the client world. Worlds
 * and chunks are opaque game objects: world gives the current one (null outside a world) and
 * loadedChunk a chunk already loaded (null otherwise), addressed in chunk coordinates; block reads
 * take block coordinates.
 */
package neutron.core.portable.features.render;

/** Read access to the client world for debug views. */
public interface DebugWorldAccess {
    Object world();

    /** The lowest block y of world. */
    int minY(Object world);

    /** The number of block layers of world. */
    int height(Object world);

    Object loadedChunk(Object world, int chunkX, int chunkZ);

    boolean air(Object chunk, int x, int y, int z);

    /** Whether a zombie could spawn standing on the block at x, y, z. */
    boolean spawnFloor(Object chunk, int x, int y, int z);

    /** The sky or block light level at x, y, z. */
    int light(Object world, int x, int y, int z, boolean skylight);
}
