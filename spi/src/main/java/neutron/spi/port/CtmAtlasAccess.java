/*
 * Connected textures: while the block atlas loads, the bound Loader names extra sprites and the
 * files they come from, read through the active resource packs. Binding a first loader reloads
 * the resources; null withdraws it.
 */
package neutron.spi.port;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Extra sprites for the block atlas. */
public interface CtmAtlasAccess {

    /** Sets the loader asked on each atlas load, or null for none. */
    void bind(Loader loader);

    /** Names the sprites to add. */
    interface Loader {

        /** Sprite name to file path; paths no pack provides are dropped. */
        Map<String, String> load(Resources resources);
    }

    /** The active resource packs. */
    interface Resources {

        /** The paths of the properties files under the folder. */
        List<String> list(String folder);

        /** The position of the pack providing the path (higher wins), or -1. */
        int priority(String path);

        /** Opens the file, or returns null when no pack has it. */
        InputStream open(String path) throws IOException;
    }
}
