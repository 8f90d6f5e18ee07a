/*
 * Stand-in of the game's allocator of transient render resources.
 */
package com.mojang.blaze3d.resource;

/** Stand-in: a render resource allocator. */
public interface GraphicsResourceAllocator {
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() { };
}
