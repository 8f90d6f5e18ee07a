/*
 * Stand-in of the game's slice of a GPU buffer: where a write landed, as an offset and a length.
 */
package com.mojang.blaze3d.buffers;

/** Stand-in: a part of a GPU buffer. */
public record GpuBufferSlice(long offset, long length) {
}
