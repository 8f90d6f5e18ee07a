/*
 * Stand-in of the game's resources of several packs, bottom first: a resource "namespace:path" is
 * the file assets/namespace/path of the topmost pack that has it.
 */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/** Stand-in: the resources of a list of packs. */
public class MultiPackResourceManager implements ResourceManager {
    private final List<PackResources> packs;

    public MultiPackResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public InputStream open(Identifier id) throws IOException {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> resource = packs.get(i).getRootResource("assets", id.namespace(), id.path());
            if (resource != null) return resource.get();
        }
        throw new FileNotFoundException(id.toString());
    }
}
