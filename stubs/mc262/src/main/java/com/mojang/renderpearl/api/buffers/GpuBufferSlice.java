/*
 * Stand-in of the 26.3 and 26.4 slice of a GPU buffer, named in the renderpearl API: the buffer,
 * an offset and a length.
 */
package com.mojang.renderpearl.api.buffers;

/** Stand-in: a part of a buffer of 26.3 and 26.4. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
