/*
 * Stand-in of the game's resource identifier: a namespace and a path.
 */
package net.minecraft.resources;

/** Stand-in: a resource identifier. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }
}
