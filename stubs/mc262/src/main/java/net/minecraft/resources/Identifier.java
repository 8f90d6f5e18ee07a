/*
 * Stand-in of the game's resource identifier: a namespace and a path.
 */
package net.minecraft.resources;

/** Stand-in: a resource identifier. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** namespace:path, as the game writes an identifier. */
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
