/*
 * Stand-in of the 26.3 and 26.4 closeable of the renderpearl library: a close that throws nothing
 * checked, which its GPU objects implement.
 */
package com.mojang.renderpearl.util;

/** Stand-in: a closeable GPU object of 26.3 and 26.4. */
public interface UncheckedAutoCloseable extends AutoCloseable {
    @Override
    void close();
}
