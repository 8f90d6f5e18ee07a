/*
 * Stand-in of the Quilt loader: its presence tells the start the game runs under Quilt, it holds
 * the mapping resolver and the ids of the loaded mods (none at first; a script or test adds them),
 * and its main is the launcher, which runs the Fabric API's launcher (Quilt runs Fabric API mods),
 * and so the game.
 */
package org.quiltmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in: the Quilt loader. */
public final class QuiltLoader {
    private static final MappingResolver MAPPINGS = new MappingResolver();
    public static final Set<String> MODS = ConcurrentHashMap.newKeySet();

    private QuiltLoader() {
    }

    public static MappingResolver getMappingResolver() {
        return MAPPINGS;
    }

    public static boolean isModLoaded(String id) {
        return MODS.contains(id);
    }

    public static void main(String[] args) {
        FabricLoader.main(args);
    }
}
