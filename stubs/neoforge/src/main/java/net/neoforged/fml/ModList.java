/*
 * Stand-in of NeoForge's list of loaded mods: the mod ids a script or test puts in it, none at
 * first.
 */
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: the loaded mods. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Set<String> mods = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
