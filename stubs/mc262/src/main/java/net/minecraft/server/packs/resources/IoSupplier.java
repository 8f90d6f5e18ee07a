/*
 * Stand-in of the game's supplier of a resource that may fail with an I/O error.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Stand-in: opens a resource. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
