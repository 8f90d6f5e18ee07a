/*
 * Stand-in of the game's GPU sampler: its filter mode, nothing more.
 */
package com.mojang.blaze3d.textures;

/** Stand-in: a sampler. */
public record GpuSampler(FilterMode filter) {
}
