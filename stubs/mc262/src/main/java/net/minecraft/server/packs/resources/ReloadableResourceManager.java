/*
 * Stand-in of the game's reloadable resource manager: it answers through the manager of the packs
 * of the last reload (resources), which createReload replaces.
 */
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/** Stand-in: the client's resource manager. */
public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private volatile MultiPackResourceManager resources = new MultiPackResourceManager(List.of());

    /** Makes packs (bottom first) the active packs, closing those before. */
    public void createReload(List<PackResources> packs) {
        MultiPackResourceManager previous = resources;
        resources = new MultiPackResourceManager(packs);
        previous.close();
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        return resources.getResource(location);
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        return resources.listResources(folder, filter);
    }

    @Override
    public Stream<PackResources> listPacks() {
        return resources.listPacks();
    }

    @Override
    public void close() {
        resources.close();
    }
}
