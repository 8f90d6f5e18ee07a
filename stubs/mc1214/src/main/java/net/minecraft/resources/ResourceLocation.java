/*
 * Stand-in of the game's resource location: a namespace and a path.
 */
package net.minecraft.resources;

/** Stand-in: a resource location. */
public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
