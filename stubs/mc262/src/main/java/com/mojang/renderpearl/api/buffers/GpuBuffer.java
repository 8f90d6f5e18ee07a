/*
 * Stand-in of the 26.3 and 26.4 GPU buffer, named in the renderpearl API: its bytes held in a Java
 * buffer (in the machine's byte order, as callers write them) in place of GPU memory.
 */
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.mojang.renderpearl.util.UncheckedAutoCloseable;

/** Stand-in: a buffer of 26.3 and 26.4. */
public class GpuBuffer implements UncheckedAutoCloseable {
    public static final int USAGE_COPY_DST = 1, USAGE_UNIFORM = 2;
    public final ByteBuffer contents;

    public GpuBuffer(long size) {
        contents = ByteBuffer.allocate((int) size).order(ByteOrder.nativeOrder());
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, contents.capacity());
    }

    /** Frees nothing: the bytes are a Java buffer. */
    @Override
    public void close() {
    }
}
