/*
 * Stand-in of the game's resource identifier: a namespace and a path, written
 * namespace:path, and the language key made from it.
 */
package net.minecraft.resources;

/** Stand-in: a resource identifier. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** prefix.namespace.path, with the path's slashes as dots. */
    public String toLanguageKey(String prefix) {
        return prefix + "." + namespace + "." + path.replace('/', '.');
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
