/*
 * The surface a minimap reads the loaded world from, offered whenever its bindings resolved.
 */
package neutron.spi.port;

/** Minimap surface. */
public interface MinimapSurface {

    /** The top block of the column at block x, z, or null without a level or a loaded chunk. */
    Column column(int x, int z);

    /** A column's top block: its y and its map colour as RGB, 0 for a block with none. */
    record Column(int height, int rgb) {
    }
}
