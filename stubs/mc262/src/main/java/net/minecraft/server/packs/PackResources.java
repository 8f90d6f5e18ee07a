/*
 * Stand-in of the game's opened pack: a file at the pack's root, opened on request, or null when
 * the pack has none; its id; and its assets: one by identifier (namespace and path under assets/),
 * and those under a folder.
 */
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/** Stand-in: the resources of an opened pack. */
public interface PackResources extends PackMetadataResources {
    IoSupplier<InputStream> getRootResource(String... path);

    @Override
    void close();

    String packId();

    IoSupplier<InputStream> getResource(Identifier location);

    /** Hands each asset under the folder (of any namespace) to output. */
    void listResources(String folder, BiConsumer<Identifier, IoSupplier<InputStream>> output);
}
