/*
 * Stand-in of the 26.3 and 26.4 pack opened for its metadata: the files at its root. An opened
 * pack (PackResources) is one.
 */
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

/** Stand-in: a pack's root files. */
public interface PackMetadataResources extends AutoCloseable {
    IoSupplier<InputStream> getRootResource(String... path);

    @Override
    void close();
}
