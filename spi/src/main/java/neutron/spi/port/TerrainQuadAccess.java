/*
 * Terrain quad rules, absent when another terrain owner conflicts or the hooks could not attach.
 */
package neutron.spi.port;

import java.io.IOException;
import java.io.InputStream;


/** Terrain quad rules. */
public interface TerrainQuadAccess {

    /** Sets the rules, or null for none; the loaded world is rebuilt with them. */
    void setRules(Rules rules);

    /** The current block atlas generation; a resource reload gives a new one. */
    Object generation();

    /** Opens the resource at the path ("namespace:path") of the current packs, or null when absent. */
    InputStream open(String path) throws IOException;

    /** Whether the resource at the path comes from the game's own pack. */
    boolean vanilla(String path);

    /** Decides the texture of each block quad the world is built from. */
    interface Rules {

        /**
         * The texture to draw the quad with instead of its own (texture, a sprite name such as
         * minecraft:block/stone) on side (the face direction's index) of the block at x, y, z, or
         * null to keep it.
         */
        Replacement replace(String texture, int side, int x, int y, int z, Blocks blocks);
    }

    /** The blocks around the quad's block. */
    interface Blocks {

        /** The id (such as minecraft:stone) of the block at that offset. */
        String block(int dx, int dy, int dz);
    }

    /**
     * A sprite name and the turns to draw it with: the low two bits count quarter turns, bit 2
     * mirrors.
     */
    record Replacement(String texture, int turn) { }
}
