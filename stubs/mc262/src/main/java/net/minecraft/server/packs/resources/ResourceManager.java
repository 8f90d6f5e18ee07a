/*
 * Stand-in of the game's resource manager: resources by identifier, those under a folder, and the
 * packs they come from, bottom first.
 */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/** Stand-in: the resources of the active packs. */
public interface ResourceManager extends ResourceProvider {
    /** The resources under the folder whose identifier passes filter, the top pack's for each. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    Stream<PackResources> listPacks();

    /** 26.3, 26.4: the same listing, the identifiers chosen by a selector. */
    default Map<Identifier, Resource> listResources(String folder, Selector selector) {
        Predicate<Identifier> filter = selector::matches;
        return listResources(folder, filter);
    }

    /** Stand-in: which resources a 26.3 listing takes. */
    @FunctionalInterface
    interface Selector {
        boolean matches(Identifier id);
    }
}
