/*
 * Stand-in of the 1.8.9 game's resource manager type (the stand-in loads no resources).
 */
package net.minecraft.client.resources;

/** Stand-in: where resources come from. */
public interface IResourceManager {
}
