/*
 * Custom world colours: pushes sky and fog colours, reads the camera's dimension and biome
 * climate, and opens resources of the client's current resource generation.
 */
package neutron.spi.port;

import java.io.IOException;
import java.io.InputStream;

/** Sky and fog colours. */
public interface WorldColorAccess {

    /** The current resource generation; a reload gives a new one. */
    Object generation();

    /** Opens the resource at the path ("namespace:path") of the generation, or null when absent. */
    InputStream open(Object generation, String path) throws IOException;

    /** The camera's climate, or null without a level (or, in the overworld, a camera). */
    Climate climate();

    /** Sets the sky and fog colours as RGB; negative restores vanilla. */
    void colors(int sky, int fog);

    /** Dimensions the climate tells apart. */
    enum Dimension { OVERWORLD, NETHER, END, OTHER }

    /** The dimension and, in the overworld, the biome's temperature and rainfall (0 elsewhere). */
    record Climate(Dimension dimension, float temperature, float rainfall) { }
}
