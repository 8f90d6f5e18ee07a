/*
 * Stand-in of the game's opened pack: a file at the pack's root, opened on request, or null when
 * the pack has none.
 */
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

/** Stand-in: the resources of an opened pack. */
public interface PackResources extends AutoCloseable {
    IoSupplier<InputStream> getRootResource(String... path);

    @Override
    void close();
}
