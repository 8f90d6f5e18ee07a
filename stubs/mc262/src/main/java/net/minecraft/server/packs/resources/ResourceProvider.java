/*
 * Stand-in of the game's source of resources: open reads a resource by its id, an IOException when
 * there is none.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

/** Stand-in: resources by id. */
public interface ResourceProvider {
    InputStream open(Identifier id) throws IOException;
}
