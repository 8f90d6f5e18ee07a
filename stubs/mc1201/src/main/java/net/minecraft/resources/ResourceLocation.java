/*
 * Stand-in of the game's resource location: a namespace and a path, written "namespace:path", and
 * the translation key made from it.
 */
package net.minecraft.resources;

/** Stand-in: a resource location. */
public record ResourceLocation(String namespace, String path) {
    /** prefix.namespace.path, with each "/" of the path a ".". */
    public String toLanguageKey(String prefix) {
        return prefix + "." + namespace + "." + path.replace('/', '.');
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
