/*
 * Stand-in of the game's resource lookup: the resource at an identifier, if a pack has it.
 */
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Stand-in: finds resources. */
@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(Identifier location);
}
