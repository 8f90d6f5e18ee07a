/*
 * Stand-in of the 1.8.9 game's resource manager type: where resources are read from.
 */
package net.minecraft.client.resources;

import java.io.IOException;

import net.minecraft.util.ResourceLocation;

/** Stand-in: where resources come from. */
public interface IResourceManager {
    IResource getResource(ResourceLocation location) throws IOException;
}
