/*
 * Stand-in of the game's resource manager: the resources the applied packs make up.
 */
package net.minecraft.server.packs.resources;

/** Stand-in: the resources of the applied packs. */
public interface ResourceManager extends ResourceProvider {
}
