/*
 * Stand-in of the game's resource lookup: the resource at an identifier, if a pack has it; open
 * reads it, an IOException when no pack has it.
 */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Stand-in: finds resources. */
@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(Identifier location);

    default InputStream open(Identifier location) throws IOException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString())).open();
    }
}
